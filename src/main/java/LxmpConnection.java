import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sends LXMP commands to the portal server and receives the responses.
 */
public class LxmpConnection
{
	/***************************************************************
	*/
	private static final boolean bDebugging = false;
	
	private OutPost op;			// the LXMP connection owner (if any)
	
	/*
	 * Connection types:
	 * 1. locally started server
	 * 2. remote server
	 */
	private boolean remoteServer;
	private String ipAddress;
	private String hostName, sHostName;
	private int hostPort;
	protected static String OS = null;
	protected static String serverName = null;
	private String userID;
	private Socket lxmpSocket=null;    // the socket object
	private PrintWriter outBuffer=null;
	private BufferedReader inBuffer=null;
	private boolean connected=false;
	private boolean bFirstConnection=false;

	private boolean bUseIPaddr;

	private static String sCodeBase;

	public static final int STS_NORMAL = 0;
	public static final int STS_TIMEDOUT = 1;
	public static final int STS_NOTRESPONDING = 2;
	public static final int STS_SESSIONINVALID = 3;
	public static final int STS_UNKNOWN_HOST= 4;
	
	/**
	 * -1 means not yet known; LOC_Login sets it on its first attempt.
	 */
	private int iCryptLogin = -1; // 0 - clear for non-logon command; 1 - encrypted;
	
	private int conStatus=STS_NORMAL;
	/***************************************************************
	*/
	private static final int ARGNUM = 15;
	private static final int UNDEF = -1;
	private static final int ACK = 1;
	private static final int NACK = 0;
	private static final String TERMINATOR="\r\n";
	private static final String magicStr="LXMP 2.0";
	private String[] headers;
	private Vector responseData;
	private int responseStatus;
	private LxmpError errorInfo;
	private char[] inputData;
	public static final int TRACE_NET = 1;
	public static final int TRACE_ERR = 2;
	public static final int TRACE_INP = 4;
	public static final int TRACE_FLW = 8;
	/**
	 * Trace levels are bit flags, and TRACE_ALL is 1+2+4+8.
	 */
	public static final int TRACE_ALL = 15; // add them up for more
	/***************************************************************
	*/
	private StringTokenizer st;

	/**
	 * Construct a locally-started LXMP connection object
	 */
	public LxmpConnection(OutPost op) 
	{
		this.op = null;
		if(op == null)
			initConnection(LxPortal.HOSTNAME, null, LxPortal.HOSTPORT, false ,LxPortal.USERID);
		else
			initConnection(op.getRemoteHost(), op.getIPAddress(),
						   op.getRemotePort(), true , op.fetchUserID());
		// initConnection resets op to null, so op is assigned only afterwards.
		this.op = op;
		// This is set after initConnection, which clears bUseIPaddr. A non-null "#IP.get#" answer
		// from the owner makes getRemoteInputStream pass true for bUseIPaddr from the first
		// request on.
		if(this.op != null && this.op.getUserID("#IP.get#") != null)
			bUseIPaddr = true;
	}

	/**
	 * Construct a remote server LXMP connection object
	 */
	public LxmpConnection(String hostName, int hostPort, String userID) {
		initConnection(hostName, null, hostPort, false, userID);
	}

	/**
	 * Construct a locally-started LXMP connection object
	 */
	public LxmpConnection() {
		initConnection(LxPortal.HOSTNAME, null, LxPortal.HOSTPORT, false, LxPortal.USERID);
	}

	/**
	 * Deletes the update status; errors are ignored
	 */
	public void DeleteUpdateStatus() {
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("D");
		try {
			processRequest("DeleteUpdateStatus", 2);
		} catch (IOException err) {}
	}

	/**
	   @param   String terminate
	   @return  String[] content of the status file, null if none
	 */
	public String[] GetUpdateStatus(String terminate)
    {
		String content[] = null;
		String filePath;
		
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("S");
		headers[2] = makeArg(terminate);
        try { if (!processRequest("GetUpdateStatus", 3))
            return content;
		} catch (IOException ioe) {return content;}
		filePath = getFirstAnswer();
		try {
			if (filePath != null) 
			{
				// The reply is a path whose file is read; empty content or a read error gives
				// null.
				content = LxmpUtils.fileReadintoString(this, filePath);
				if ((content.length) <= 0)
				   content = null;
			}
		} catch (JHLException jhle) {}
		return content;
	}

	/**
	   @param   String  OutputPath
	   @throws  IOException
	 */
	public boolean LCM_CloseOutput(String outputPath) throws IOException
	{
		headers[0] = makeCommand("LCM", "OUT_CLOSE");
		headers[1] = makeArg(outputPath);
		return processRequest("LCM_CloseOutput", 2);
	}

	public boolean LCM_CreateConnection(String profileName) throws IOException
	{
		headers[0] = makeCommand("LCM", "CON_OPEN");
		headers[1] = makeArg(profileName);
		return processRequest("LCM_CreateConnection", 2);
	}

	/**
	   OUT_CREATE command
	   @param   String outputName
	   @throws  IOException
	 */
	public boolean LCM_CreateOutput(String outputName) throws IOException
	{
		headers[0] = makeCommand("LCM", "OUT_CREATE");
		headers[1] = makeArg(outputName);
		return processRequest("LCM_CreateOutput", 2);
	}

	public boolean LCM_CreateProfile(String profiles,String newprofile,String                             profiletype) throws IOException
	{
		headers[0] = makeCommand("LCM", "PRF_CREATE");
		headers[1] = makeArg(profiles);
		headers[2] = makeArg(newprofile);
		headers[3] = makeArg(profiletype);

		return processRequest("LCM_CreateProfile", 4);
	}

	/**
	   @return  String unique Output name
	   @throws  IOException
	 */
	public String LCM_CreateUniqueOutput() throws IOException
	{
		headers[0] = makeCommand("LCM", "OUT_UNIQUE");
		if (!processRequest("LCM_CreateUniqueOutput", 1))
		  return null;
		return getFirstAnswer();
	}

	/**
	   @param   String profile name
	   @throws  IOException
	 */
	public boolean LCM_DeleteConnection(String profileName) throws IOException
	{
		headers[0] = makeCommand("LCM", "CON_CLOSE");
		headers[1] = makeArg(profileName);
		return processRequest("LCM_DeleteConnection", 2);
	}

	/**
	   @param   String fullpath Name
	   @throws  IOException
	 */
	public boolean LCM_DeleteOutput(String fullPathName) throws IOException
	{
		headers[0] = makeCommand("LCM", "OUT_DELETE");
		headers[1] = makeArg(fullPathName);
		return processRequest("LCM_DeleteOutput", 2);
	}

	/**
	   @param   String Profilename
	   @throws  IOException
	 */
	public boolean LCM_DeleteProfile(String profilename) throws IOException
	{
		headers[0] = makeCommand("LCM", "PRF_DELETE");
		headers[1] = makeArg(profilename);
		return processRequest("LCM_DeleteProfile", 2);
	}

	/**
	   @param   int stepno
	   @param   String inputname
	   @param   String outputname
	   @param   String template
	   @param   String jobname
	   @param   String comment (optional)
	   @return  boolean
	   @throws  IOException
	 */
	public boolean LCM_ExecuteStep(int stepno,
	                               String inputname,
	                               String outputname,
	                               String ptemplate,
								   String jobname,
	                               String comment) throws IOException
	{
		String sStep;
		int n = 6;

		sStep = String.valueOf(stepno);

		headers[0] = makeCommand("LCM", "LCM_EXEC");
		headers[1] = makeArg(sStep);
		headers[2] = makeArg(inputname);
		headers[3] = makeArg(outputname);
		headers[4] = makeArg(ptemplate);
		headers[5] = makeArg(jobname);
		// The comment is optional and becomes a seventh line only when it is non-null.
		if (comment != null) {
			headers[6] = makeArg(comment);
			n = 7;
		}
		return processRequest("LCM_ExecuteStep", n);
	}

	/**
	   @throws  IOException
	 */
	public String LCM_ExistingProfiles() throws IOException
	{
		headers[0] = makeCommand("LCM", "PRF_EXISTING");
		if (!processRequest("LCM_ExistingProfiles", 1))
		  return null;
		// A bare ACK means no profiles, and null is returned.
		if (responseData.size() <= 1)
		  return null;
		return getFirstAnswer();
	}

	/**
	   @return  String stepprofiles
	   @throws  IOException
	 */
	public String LCM_ExistingTemplates() throws IOException
	{
		headers[0] = makeCommand("LCM", "TPL_EXISTING");
		if (!processRequest("LCM_ExistingTemplates", 1))
		  return null;
		return getFirstAnswer();
	}

	/**
 	   @param   String valuerequest 
 	   @param   String addinfo
 	   @return  String
 	   @throws  IOException
 	 */
 	public String LCM_GetEnvironmentDetails(String valuerequest		                                           ,String addinfo) throws IOException
 	{
 		headers[0] = makeCommand("LCM", "SYS_GET2");
 		headers[1] = makeArg(valuerequest);
 		headers[2] = makeArg(addinfo);
 		if (!processRequest("LCM_GetEnvironmentDetails", 3))
 		  return null;
 		// A bare ACK is reported as the marker "#empty#" rather than null.
 		if (responseData.size() == 1)
 		  return "#empty#";
 
 		return getFirstAnswer();
 	}

	/**
	   @param   String valuerequest
	   @return  String
	   @throws  IOException
	 */
	public String LCM_GetEnvironmentValues(String valuerequest                                           ) throws IOException
	{
		headers[0] = makeCommand("LCM", "SYS_GET1");
		headers[1] = makeArg(valuerequest);
		if (!processRequest("LCM_GetEnvironmentValues", 2))
		  return null;
		return getFirstAnswer();
	}

	/**
 	 * @throws  IOException
     * @return String
 	 */
 	public String LCM_GetExistingTypes() throws IOException
 	{
 		headers[0] = makeCommand("LCM", "TYP_EXISTING");
 		if (!processRequest("LCM_GetExistingTypes", 1))
 		  return null;
 		return getFirstAnswer();
 	}

	/**
	   @param   String filename
	   @throws  IOException
	 */
	public String LCM_GetOutput(String filename) throws IOException
	{
		headers[0] = makeCommand("LCM", "OUT_GET");
		headers[1] = makeArg(filename);
		headers[2] = makeArg("1");
		if (!processRequest("LCM_GetOutput", 3))
		  return null;
		return getFirstAnswer();
	}

	/**
	   @param   String filename
	   @return  String[] of supported file name
	   @throws  IOException
	 */
	public String [] LCM_GetOutputExtended(String filename) throws IOException
	{
		String response[] = null;

		headers[0] = makeCommand("LCM", "OUT_GETEXT");
		headers[1] = makeArg(filename);
		if (!processRequest("LCM_GetOutputExtended", 2))
		  return null;
		response = new String[responseData.size()];
		for (int i = 0; i < responseData.size()-1; i++)
		  response[i] = new String((String)responseData.elementAt(i+1));
        return response;
	}

	/**
	   @param   String profile name
	   @throws  IOException
	 */
	public String LCM_GetProfile(String profilename) throws IOException
	{
		headers[0] = makeCommand("LCM", "PRF_GET");
		headers[1] = makeArg(profilename);
		if (!processRequest("LCM_GetProfile", 2))
		  return null;
		return getFirstAnswer();
	}

	/**
 	   @param   String profileinfo
 	   @throws  IOException
 	 */
 	public String LCM_GetProfileInfo(String profileinfo) throws IOException
 	{
 		headers[0] = makeCommand("LCM", "PRF_INFO");
 		headers[1] = makeArg(profileinfo);
 		if (!processRequest("LCM_GetProfileInfo", 2))
 		 return null;
 		return getFirstAnswer();
 	}
	/**
	   @param   String questions file
	   @param   String questions
	   @throws  IOException
	 */
	public String LCM_GetQuestion(String questionsfile, String questions) throws IOException
	{
		headers[0] = makeCommand("LCM", "QST_GET");
		headers[1] = makeArg(questionsfile);
		headers[2] = makeArg(questions);
		if (!processRequest("LCM_GetQuestion", 3))
		  return null;
		return getFirstAnswer();
	}

	/**
	   @param   String profile
	   @param   String profile name / functionality
	   @throws  IOException
	 */
	public String LCM_GetRepository(String profile, String profileName_functionality) throws IOException
	{
		headers[0] = makeCommand("LCM", "REP_RETRIEVE");
		headers[1] = makeArg(profile);
		headers[2] = makeArg(profileName_functionality);
		if (!processRequest("LCM_GetRepository", 3))
		  return null;
		// A bare ACK sets errorInfo so that getErrorText has a message to return.
		if (responseData.size() <= 1)
		{
			errorInfo = new LxmpError("no data from request");
			return null;
		}
		return getFirstAnswer();
	}


	/**
	   @param   String template name
	   @throws  IOException
	 */
	public String LCM_GetTemplate(String templatename) throws IOException
	{
		headers[0] = makeCommand("LCM", "TPL_GET");
		headers[1] = makeArg(templatename);
		if (!processRequest("LCM_GetTemplate", 2))
		  return null;
		return getFirstAnswer();
	}

	/**
	   @param   String type name
	   @throws  IOException
	 */
	public String LCM_GetTemplatesByType(String typename) throws IOException
	{
		headers[0] = makeCommand("LCM", "TPL_BY_TYP");
		headers[1] = makeArg(typename);
		if (!processRequest("LCM_GetTemplatesByType", 2))
	      return null;
		return getFirstAnswer();
	}

	/**
	   @param   String template name
	   @throws  IOException
	 */
	public String LCM_GetTypeByTemplate(String templatename) throws IOException
	{
		headers[0] = makeCommand("LCM", "TYP_SUPPORTED");
		headers[1] = makeArg(templatename);
		if (!processRequest("LCM_GetTypeByTemplate", 2))
	      return null;
		return getFirstAnswer();
	}

	public boolean LCM_KillStep()
    {
		boolean bSuccess=false;
		headers[0] = makeCommand("LCM", "LCM_KILL");
		try {
			// Only the header is sent; no response is read here.
			bSuccess = sendHeader(1);
		} catch (Exception e) {
			System.out.println("++ LCM_KillStep - error: "+e.getMessage());
		}
		if (bSuccess == false)
			LxPortal.writeLog(this,"LCM_KillStep failed",TRACE_FLW);
		else
			LxPortal.writeLog(this,"LCM_KillStep successful",TRACE_NET);
		return bSuccess;
	}

	/**
	   @param   String Filename
	   @throws  IOException
	 */
	public boolean LCM_OpenOutput(String filename) throws IOException
	{
		headers[0] = makeCommand("LCM", "OUT_OPEN");
		headers[1] = makeArg(filename);

		return processRequest("LCM_OpenOutput", 2);
	}

	/**
	   @param   String        profilename
	   @param   char[] content
	   @throws  IOException
	 */
	public boolean LCM_PutProfile(String profilename,
	                              char[] content) throws IOException
	{
		long length;
		String contentType = "text"; // default = text

		length = getDataLength(content);
		headers[0] = makeCommand("LCM", "PRF_PUT");
		headers[1] = makeContentLength(length, contentType);
		headers[2] = makeArg(profilename);
		clearInputData();

		// The C: header carries getDataLength's count. The clone sends a copy, so later changes to
		// content by the caller do not alter what is sent.
		inputData = new char [(int)length];
		inputData = (char[])content.clone();
		return processRequest("LCM_PutProfile", 3, length);
	}

	/**
	   @param   String        template name
	   @param   char[] content
	   @throws  IOException
	 */
	public boolean LCM_PutTemplate(String templatename,
	                               char[] content) throws IOException
	{
		long length;
		String contentType = "text"; // default = text

		length = getDataLength(content);
		headers[0] = makeCommand("LCM", "TPL_PUT");
		headers[1] = makeContentLength(length, contentType);
		headers[2] = makeArg(templatename);
		clearInputData();
		
		inputData = new char [(int)length];
		inputData = (char[])content.clone();
		return processRequest("LCM_PutTemplate", 3, length);
		
	}

	/**
	   @param   char[] content
	   @throws  IOException
	 */
	public boolean LCM_PutXML(String filename, String base, char[] content) throws IOException
	{
		long length;
		String contentType = "text";

		length = getDataLength(content);

		headers[0] = makeCommand("LCM", "LCM_PUTXML");
		headers[1] = makeContentLength(length, contentType);
		headers[2] = makeArg(filename);
		headers[3] = makeArg(base);
		clearInputData();
		inputData = new char[(int) length];
		inputData = (char[]) content.clone();

		return processRequest("LCM_PutXML", 4, length);
	}


	/**
	   @param   String oldname
	   @param   String newname
	   @throws  IOException
	 */
	public boolean LCM_RenameProfile(String oldProfilename,
	                                 String newProfilename) throws IOException
	{
		headers[0] = makeCommand("LCM", "PRF_RENAME");
		headers[1] = makeArg(oldProfilename);
		headers[2] = makeArg(newProfilename);
		return processRequest("LCM_RenameProfile", 3);
	}

	/**
	   @param   String outputname
	   @param   String localfilename
	   @param   String type (optional)
	   @throws  IOException
	 */
	public String LCM_SaveLocalOutput(String outputname, String localfilename,
			                          String type) throws IOException
	{
		int n=3;

		headers[0] = makeCommand("LCM", "OUT_SAVE");
		headers[1] = makeArg(outputname);
		headers[2] = makeArg(localfilename);
		if (type != null) {
			headers[3] = makeArg(type);
			n = 4;
		}
		if (!processRequest("LCM_SaveLocalOutput", n))
		  return null;
		// Returns the status line at index 0, not the first answer.
		return new String((String)responseData.elementAt(0));
	}

	/**
	   @param   String profilename
	   @throws  IOException
	 */
	public boolean LCM_TestProfile(String profilename) throws IOException
	{
		headers[0] = makeCommand("LCM", "PRF_TEST");
		headers[1] = makeArg(profilename);
		return processRequest("LCM_TestProfile", 2);
	}

	/**
	 * @throws  IOException
     * @return  int[] {confirmed_value,mandatory_steps,steps}
	 */
	public int[] LDF_CheckPlan()  throws IOException
	{
		int[] progress_list = new int[3];
		int idx=0;

		headers[0] = makeCommand("LDF", "PLN_CHECK");
		if (!processRequest("LDF_CheckPlan", 1))
			return(null);

		String firstReply =  getFirstAnswer();
		if(firstReply == null)
			return(null);
		// The reply holds up to three blank-separated integers, e.g. "2 3 5" gives {2,3,5}, and
		// missing values stay 0. A fourth token or a non-numeric token throws.
		StringTokenizer st = new StringTokenizer(firstReply," ");
		while(st.hasMoreTokens()) {
			String f = st.nextToken();
			progress_list[idx++] = Integer.parseInt(f);
		}
		return(progress_list);
	}

	/**
	   @return  boolean
	   @throws  IOException
	 */
	public boolean LDF_CleanPlan() throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_CLEAN");
		return processRequest("LDF_CleanPlan", 1);
	}

	/**
	 * @throws  IOException
     * @return boolean
	 */
	public boolean LDF_ClosePlan()  throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_CLOSE");
		return processRequest("LDF_ClosePlan", 1);
	}

	/**
 	   @param   String taskname
 	   @param   String taskitems
 	   @param   String priority (optional)
 	   @return  boolean 
 	   @throws  IOException
 	 */
 	public boolean LDF_CreateTask(String taskname,
 	                              String taskitems,
 	                              String priority) throws IOException
 	{
 		int n = 3;
 		headers[0] = makeCommand("LDF", "TSK_CREATE");
 		headers[1] = makeArg(taskname);
 		headers[2] = makeArg(taskitems);
 		if (priority != null) {
 			headers[3] = makeArg(priority);
 			n = 4;
 		}
 		return processRequest("LDF_CreateTask", n);
 	}

	/**
	 * @throws  IOException
	 */
	public boolean LDF_DeletePlan() throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_DELETE");
		return processRequest("LDF_DeletePlan", 1);
	}

	/**
	   @param   String plan
	   @param   String wait on error
	   @param   String restart
	   @param   String logfile
	   @return	boolean
	   @throws  IOException
	 */
	public boolean LDF_ExecutePlan(String plan, String wtOnError, String restart, String logfile)
			throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_EXEC");
		headers[1] = makeArg(plan);
		headers[2] = makeArg(wtOnError);
		headers[3] = makeArg(restart);
		headers[4] = makeArg(logfile);
		return processRequest("LDF_ExecutePlan", 5);
	}

	/** 
	   @param   String NodeName
	   @param   String mode
	   @throws  IOException
	 */
	public boolean LDF_ExistingPlans(String nodename, String mode) throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_EXISTING");
		headers[1] = makeArg(nodename);
		headers[2] = makeArg(mode);
		return processRequest("LDF_ExistingPlans2", 3);
	}

	/** 
	 * @throws  IOException
	 */
	public String[] LDF_ExistingPlans(String nodename) throws IOException
	{
		String [] plans;
		
		headers[0] = makeCommand("LDF", "PLN_EXISTING");
		headers[1] = makeArg(nodename);
		if (!processRequest("LDF_ExistingPlans1", 2))
			return null;
		// The array is one shorter than the response because the ACK line is removed before
		// copyInto, which needs an array at least as long as the vector.
		plans = new String[responseData.size()-1];
		
		// remove first element - 'ACK'
		responseData.removeElementAt(0);
		responseData.copyInto(plans);
		return plans;
	}

	/** 
	 * @throws  IOException
	 */
	public String[] LDF_ExistingPlans() throws IOException
	{
		String [] plans;
		
		headers[0] = makeCommand("LDF", "PLN_EXISTING");
		if (!processRequest("LDF_ExistingPlans0", 1))
			return null;
		plans = new String[responseData.size()-1];
		
		// remove first element - 'ACK'
		responseData.removeElementAt(0);
		responseData.copyInto(plans);
		return plans;
	}

	/**
	   @param   String filter
	   @throws  IOException
	 */
	public String[] LDF_GetAllActivePlans(String filter) throws IOException
	{
		String [] plans;
		String elem;
		int n = 1;
		StringTokenizer st;

		headers[0] = makeCommand("LDF", "PLN_ACTIVE");
		// A filter is followed by a ";" argument; without a filter only the command goes out.
		if (filter != null) {
			headers[1] = makeArg(filter);
			headers[2] = makeArg(";");
			n = 3;
		}
		if (!processRequest("LDF_GetAllActivePlans", n))
			return null;
		
		// remove first element - 'ACK'
		responseData.removeElementAt(0);
		// Each "plan;user" line fills two slots, user first. "P1;u1" at line i gives
		// plans[2i]="u1" and plans[2i+1]="P1". A line without ';' makes nextToken throw
		// NoSuchElementException.
		plans = new String[responseData.size()*2];
		for (int i=0; i<responseData.size(); i++) {
			elem = (String)responseData.elementAt(i);
			st = new StringTokenizer(elem,";");
			String plan = st.nextToken();
			String user = st.nextToken();
			if (plan != null && user != null) {
				int j = i*2;
				plans[j] = user;
				plans[j+1] = plan;
			}
		}
		return plans;
	}

	/**
	   @param   String profile name
	   @throws  IOException
	 */
	public String LDF_GetLogPlan(String profilename) throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_LOGFILE");
		headers[1] = makeArg(profilename);
		if (!processRequest("LDF_GetLogPlan", 2))
		  return null;
		return getFirstAnswer();
	}

	/**
	   @param   String profile name
	   @throws  IOException
	 */
	public String LDF_GetPlan(String profilename) throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_GET");
		headers[1] = makeArg(profilename);
		if (!processRequest("LDF_GetPlanPredefined1", 2))
		  return null;
		return getFirstAnswer();
	}
	
	/**
	   @throws  IOException
	 */
	public String LDF_GetPlan() throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_GET");
		if (!processRequest("LDF_GetPlan0", 1))
		  return null;
		return getFirstAnswer();
	}
	/**
	   @throws  IOException
	 */
	public String LDF_GetTasks() throws IOException
	{
		headers[0] = makeCommand("LDF", "TSK_EXISTING");
		if (!processRequest("LDF_GetTasks", 1))
		  return null;
		return getFirstAnswer();
	}

	/**
	   @param   String plan name
	   @throws  IOException
	 */
	public boolean LDF_KillPlan(String plan) throws IOException
	{
		//  the mode argument is always 'plan'
		headers[0] = makeCommand("LDF", "PLN_KILL");
		headers[1] = makeArg(plan);
		headers[2] = makeArg("plan");
		return processRequest("LDF_KillPlan", 3);
	}

	/**
	   @param   String profile
	   @return  int
	   @throws  IOException
	 */
	public int LDF_LimitPlan(String plan) throws IOException
	{
		int active = UNDEF;

		headers[0] = makeCommand("LDF", "PLN_LIMIT");
		headers[1] = makeArg(plan);
		if (!processRequest("LDF_LimitPlan", 2))
		  return active;
		/*****************************************************
		response details - [ACK];[closed term];[auto term];detail
		*/
		if (responseData.size() >= 3) {
			active = 1;
			if (((String)responseData.elementAt(1)).equals("0")) {
				if (((String)responseData.elementAt(2)).equals("0"))
					active = 0;   // planlimit exceeded AND not auto-terminate
				else
					active = 2;   // planlimit exceeded AND auto-terminate
			}
		}
		return active;
	}

	/**
 	   @param   String taskname
 	   @param   String newvalue1
 	   @param   String newvalue2
 	   @return  boolean 
 	   @throws  IOException
 	 */
 	public boolean LDF_ModifyTask(String taskname,
 	                              String newvalue1,
 	                              String newvalue2) throws IOException
 	{
 		headers[0] = makeCommand("LDF", "TSK_MODIFY");
 		headers[1] = makeArg(taskname);
 		headers[2] = makeArg(newvalue1);
 		headers[3] = makeArg(newvalue2);
 		return processRequest("LDF_ModifyTask", 4);
 	}

	/** 
	   @param   String planname
	   @param   String nodename
	   @param   String new planname
	   @throws  IOException
	 */
	public boolean LDF_MovePlan(String plan, String node, String newplan) throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_MOVE");
		headers[1] = makeArg(plan);
		headers[2] = makeArg(node);
		headers[3] = makeArg(newplan);
		return processRequest("LDF_MovePlan", 4);
	}

	/**
	   @param   String NodeName
	   @param   String Plan Name pattern
	   @throws  IOException
	 */
	public String LDF_OpenPlan(String nodename,
	                           String pattern) throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_OPEN");
		headers[1] = makeArg(nodename);
		headers[2] = makeArg(pattern);
		if (!processRequest("LDF_OpenPlan", 3)) {
			if(errorInfo != null && errorInfo.ExtraInfo != null) {
				// On failure, the plan state decoded from ExtraInfo is appended to the error text.
				errorInfo.Text += " - "+getPlanStateString(errorInfo.ExtraInfo);
			}
			return null;
		}
		return getFirstAnswer();
	}

	/**
 	   @param   String planname
 	   @return  String[]
 	   @throws  IOException
 	 */
 	public String [] LDF_PlanProgress(String planname) throws IOException
 	{
 		String response[] = null;
 
 		headers[0] = makeCommand("LDF", "PLN_PROGRESS");
 		headers[1] = makeArg(planname);
 		if (processRequest("LDF_PlanProgress", 2)) {
 			response = new String[responseData.size()];
 
 			for (int i = 0; i < responseData.size()-1; i++)
 				response[i] = new String((String)responseData.elementAt(i+1));
 			return response;
 		}
 		return response;
 	}

	/**
	   @param   char[] content
	   @throws  IOException
	 */
	public boolean LDF_PutPlan(char[] content) throws IOException
	{
		long length;
		String contentType = "text"; // default = text

		length = getDataLength(content);

		headers[0] = makeCommand("LDF", "PLN_PUT");
		headers[1] = makeContentLength(length, contentType);
		clearInputData();
		
		inputData = new char [(int)length];
		inputData = (char[])content.clone();
		return processRequest("LDF_PutPlan", 2, length);
	}

	/**
	   @param   String oldplanname
	   @param   String newplanname
	   @throws  IOException
	 */
	public boolean LDF_RenamePlan(String oldName, String newName) throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_RENAME");
		headers[1] = makeArg(oldName);
		headers[2] = makeArg(newName);
		return processRequest("LDF_RenamePlan", 3);
	}

	/**
	 * @throws  IOException
	 */
	public boolean LDF_ResetPlan(String planName, int flag) throws IOException
	{
		headers[0] = makeCommand("LDF", "PLN_RESET");
		headers[1] = makeArg(planName);
		headers[2] = makeArg("0");
		// Flags 1 and 2 are sent as given; any other value sends "0".
		if (flag == 1)
			headers[2] = makeArg("1");
		else if(flag == 2)
			headers[2] = makeArg("2");
		return processRequest("LDF_ResetPlan", 3);
	}

	/**
 	   @param   String taskname
 	   @param   String status
 	   @param   String job
 	   @return  boolean
 	   @throws  IOException
 	 */
 	public boolean LDF_StatusTask(String taskname,
 	                              String status,
 	                              String job) throws IOException
 	{
 		headers[0] = makeCommand("LDF", "TSK_STATUS");
 		headers[1] = makeArg(taskname);
 		headers[2] = makeArg(status);
 		headers[3] = makeArg(job);
 		return processRequest("LDF_StatusTask", 4);
 	}

   /** 
    * check for updates on the OutPost server
    * by connecting to the LOC component
    * 
    * @param target    String
    * @param usr       String
    * @return boolean
    */

   public boolean LOC_CheckUpdates(String target, String usr) throws IOException
   {
     headers[0] = makeCommand("LOC", "AUTO_UPD");
     headers[1] = makeArg("5");
	 headers[2] = makeArg(target);
	 headers[3] = makeArg(usr);
     return processRequest("LOC_CheckUpdates", 4);
   }

   /**
	 * LOC_ConnectToLDF - Connect to the LDF component
	 * @return   Boolean indicating success
	 */
	public boolean LOC_ConnectToLDF()
	{
		boolean r = false;

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("LDF");
		try {
			// An IOException is swallowed and reported as false.
			r = processRequest("LOC_ConnectToLDF", 2);
		}
		catch (IOException err){}
		return r;
	}

	/**
	   @param   String tar file name
	   @param   char[] content
	   @param   boolean gziped
	   @throws  IOException
	 */
	public boolean LOC_CreateTar(String filename,
	                             char[] content,
								 boolean gziped) throws IOException
	{
		long length;
		String contentType = "text"; // default = text

		length = getDataLength(content);

		headers[0] = makeCommand("LOC", "TAR_CREATE");
		headers[1] = makeContentLength(length, contentType);
		if(gziped)
			headers[2] = makeArg("1");
		else
			headers[2] = makeArg("0");
		headers[3] = makeArg(filename);
		clearInputData();
		
		inputData = new char [(int)length];
		inputData = (char[])content.clone();
		return processRequest("LOC_CreateTar", 4, length);

	}

	/**
	   @param   String userName
	   @param   String password
	   @return  boolean
	   @throws  IOException
	 */
	public boolean LOC_CreateUser(String userName, String password) throws IOException
	{
		headers[0] = makeCommand("LOC", "USR_CREATE");
		headers[1] = makeArg("0");
		headers[2] = makeArg(userName);
		headers[3] = makeArg(password);
		return processRequest("LOC_CreateUser", 4);
	}

	/**
	   @param   String fileName
	   @param   flag (optional)
	   @throws  IOException
	 */
	public boolean LOC_Delete(String fileName, String flag)
			           throws IOException
	{
		int n = 3;

		headers[0] = makeCommand("LOC", "USR_DELETE");
		headers[1] = makeArg("0");
		headers[2] = makeArg(fileName);
		// The flag is sent only when it is non-empty; otherwise three arguments go out.
		if(flag != null && flag.length() > 0)
		{
			headers[3] = makeArg(flag);
			n = 4;
		}
		return processRequest("LOC_Delete", n);
	}

	/**
	* Get the domain  name of the server connected to
	*
	* @return domain name
	*/
	public String LOC_DomainName()
	{
		String domain = null;

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("O");
		try {
			if (processRequest("LOC_DomainName", 2))
				domain = getFirstAnswer();
			// The domain is returned in lower case; any failure gives null.
			if (domain != null)
				domain = domain.toLowerCase();
		} catch (IOException err) {}
		return domain;
	}

	/**
	  @throws  IOException
	*/  
	public String LOC_DownLoadStatus() throws IOException
	{
		headers[0] = makeCommand("LOC", "AUTO_STAT");
		if (!processRequest("LOC_DownLoadStatus", 1))
		  return null;
		return getFirstAnswer();
	}


	/**
 	* @throws  IOException
 	*/  
 	public String LOC_GetIPFilters() throws IOException
 	{
			headers[0] = makeCommand("LOC", "IPF_GET");
			if (!processRequest("LOC_GetIPFilters", 1))
			  return null;
			return getFirstAnswer();
	}

	/**
	   @param   String location
	   @param   String host:port
 	   @param	String maintenance ended (YES/NO)
	   @return  boolean
	   @throws  IOException
	 */
	public boolean LOC_GetLicense(String host
			                    , String hostport
								, String maintEnded) throws IOException
	{
		int n=5;

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("L");
		// In this command the host-port argument comes before the host name.
		headers[2] = makeArg(hostport);
		headers[3] = makeArg(host);
		// null is replaced by "" because makeArg would otherwise send the text "A:null".
		if (maintEnded==null)
			maintEnded = "";
		headers[4] = makeArg(maintEnded);
		// In debug mode a sixth argument, "force", is appended.
		if(LsPars.DEBUG_MODE)
		{
			headers[5] = makeArg("force");  // to force getting from portal
			n = 6;
		}
		return processRequest("LOC_GetLicense", n);
	}

	/**
	   @param   String filename
	   @return  String[] of supported file name
	   @throws  IOException
	 */
	public String [] LOC_GetOutputExtended(String filename) throws IOException
	{
		String response[] = null;

		headers[0] = makeCommand("LOC", "OUT_GETEXT");
		headers[1] = makeArg(filename);
		if (!processRequest("LOC_GetOutputExtended1", 2))
		  return null;
		response = new String[responseData.size()];
		for (int i = 0; i < responseData.size()-1; i++)
		  response[i] = new String((String)responseData.elementAt(i+1));
        return response;
	}

/**
	 * 			String[] filepath = GetOutputExtended("./workdir/planName/conName/jobName/size", host,
	 *							port);
 	   @param   String command
	   @param   String host
	   @param   int port
	   @param   boolean multi
	   @return  String[] of supported file name
	   @throws  IOException
	 */
	public String [] LOC_GetOutputExtended(String sCmd, String sHost, int iHostPort, boolean bMulti) throws IOException
	{
			String response[] = null, 
				   multi = "multi";
 		   int idx=-1;

		   // Port comes before host, so 8080 and "srv" give "8080:srv".
		   String sHP = Integer.toString(iHostPort)+":"+sHost;

		   if (sHost == null) {
			   LxPortal.writeLog(this,"LOC_GetOutputExtended failed: hostName is null",
								 LxmpConnection.TRACE_FLW);
			   return response;
		   }

   		   headers[0] = makeCommand("LOC", "OUT_GETEXT");
   		   headers[1] = makeArg(sCmd);
		   headers[2] = makeArg(sHP);
		   idx = 3;
		   if(bMulti) {
			headers[3] = makeArg(multi);
			idx = 4;
		   }
		   if (!processRequest("LOC_GetOutputExtendedM", idx))
   		     return null;
   		   response = new String[responseData.size()];
   		   for (int i = 0; i < responseData.size()-1; i++)
   		     response[i] = new String((String)responseData.elementAt(i+1));
           return response;
	}

	/**
	 * @throws  IOException
	 */
	public String[] LOC_GetPortNumbers() throws IOException
	{
		StringTokenizer st;
		String[] results = null;

		headers[0] = makeCommand("LOC", "PORT_NMBRS");
		if (!processRequest("LOC_GetPortNumbers", 1))
			return(results);

		results = new String[3];
		String firstReply =  getFirstAnswer();
		if(firstReply == null)
			return(null);
		st = new StringTokenizer(firstReply," ");
		// The reply must hold at least three blank-separated fields, or nextToken throws
		// NoSuchElementException.
		results[0] = st.nextToken();
		results[1] = st.nextToken();
		results[2] = st.nextToken();

		return(results);
	}

	/**
	   @param   String fullFilePath, version, keyword
 	   @throws  IOException
 	   @return  string array 
 	 */
    public String[] LOC_GetUpdates(String fullFilePath, String version,
                                      String keyword) throws IOException
    {
      headers[0] = makeCommand("LOC", "AUTO_UPD");
      headers[1] = makeArg("3");
	  headers[2] = makeArg(version);
	  headers[3] = makeArg(fullFilePath);
	  // As in LOC_GetLicense, null becomes an empty argument rather than the text "null".
	  if (keyword==null)
	  	keyword = "";
      headers[4] = makeArg(keyword);
      if (!processRequest("LOC_GetUpdates", 5))
        return null;
	  // "OK" and the empty fields are kept only when there is no first answer. Otherwise up to
	  // four ':'-separated fields replace them and missing ones become "", so "a:b" gives
	  // {"a","b","",""}.
	  String[] ret = new String[] {"OK","","",""};
	  // fields of the first answer are separated by ':'
	  String firstReply =  getFirstAnswer();
	  if(firstReply != null) {
		StringTokenizer st = new StringTokenizer(firstReply,":");
		String s;
		for(int i=0;i<ret.length;i++) {
			s = "";
			if(st.hasMoreTokens())
				s = st.nextToken();
			ret[i] = s;
		}
	  }
	  return ret;
    }

	/**
	   @param   String local path
	   @param   String tar file name
 	   @param   String container name
	   @throws  IOException
	 */
	public boolean LOC_ImportTar(String filename, String tarfilename, String containername)
		   throws IOException
	{
		File f = new File(filename);
		headers[0] = makeCommand("LOC", "OUT_IMPORT");
		headers[1] = makeContentLength(f.length(), "bin");
		headers[2] = makeArg(tarfilename);
		headers[3] = makeArg(containername);
		return processRequest("LOC_ImportTar", 4, f);
	}


   /**
	* Find which license servers are available for registration purposes
	* headers[0]= "LOC.AUTO_UPD";
	* headers[1]= "l";
	*
	* @return String[] license servers
	*/
	public String[] LOC_LicenseServers()
	{
		String[] servers = null;
		String firstReply;

		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("l");
		try {
			if (processRequest("LOC_LicenseServers", 2))
			{
				if((firstReply = getFirstAnswer()) != null)
				{
					StringTokenizer st = new StringTokenizer(firstReply,";");
					// Servers are ';'-separated, and an empty answer gives an empty array.
					servers = new String[st.countTokens()];
					for (int i=0; i<servers.length; i++)
					{
						servers[i] = st.nextToken();
					}
				}
			}
		} catch (IOException err)   {}
		return servers;
	}

	/**
	   @param   String fullFilePath
	   @param   String procedures
	   @param   String time
 	   @throws  IOException
	 */
	public boolean LOC_LoadUpdates(String fullFilePath
			                      ,String procedures
							      ,String time)
						  throws IOException
	{
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("4");
		headers[2] = makeArg(procedures);
		headers[3] = makeArg(fullFilePath);
		if (time==null)
			time = "";
		headers[4] = makeArg(time);
		return processRequest("LOC_LoadUpdates", 5);
	}


	/**
	   @param   String host
	   @param   String port
	   @return  boolean
	   @throws  IOException
	 */
	public boolean LOC_LocalUserId(String host, String port)
			           throws IOException
	{
		headers[0] = makeCommand("LOC", "USR_IDENT");
		headers[1] = makeArg("0");
		headers[2] = makeArg(host);
		headers[3] = makeArg(port);
		return processRequest("LOC_LocalUserId", 4);
	}

	/**
	   @param   String eContext
	   @return  boolean
	   @throws  IOException
	 */
	public boolean LOC_LogOut(String eContext)
			           throws IOException
	{
		headers[0] = makeCommand("LOC", "USR_LOGOUT");
		headers[1] = makeArg("1");
		headers[2] = makeArg("userName");
		return processRequest("LOC_LogOut1", 3);
	}

	/**
	   @return  boolean
	   @throws  IOException
	 */
	public boolean LOC_LogOut()
			           throws IOException
	{
		headers[0] = makeCommand("LOC", "USR_LOGOUT");
		headers[1] = makeArg("0");                          // 0 - portal; 1 -other
		return processRequest("LOC_LogOut0", 2);
	}

	/**
	   @param   String userName
	   @param   String password
	   @param   String eContext
	   @return  String
	   @throws  IOException
	 */
	public String LOC_Login(String userName, String password, String eContext)
			           throws IOException
	{
		headers[0] = makeCommand("LOC", "USR_LOGON");
		headers[1] = makeArg(eContext);                   // 0 - portal
		headers[2] = makeArg(userName);

		// iCryptLogin starts at -1 (not yet known). The first logon therefore sends the password
		// Base64-encoded with a "#!" prefix.
		if(iCryptLogin != 0)
			headers[3] = makeArg("#!" + MimeEncoder.encodeB64(password.getBytes()));
		else
			headers[3] = makeArg(password);

		if (!processRequest("LOC_Login", 4))
		{
			if(responseStatus == NACK && iCryptLogin < 0 && errorInfo != null) {
	          // Error code "73" on the first attempt switches to the clear password and retries
	          // once. The retry cannot repeat because iCryptLogin is no longer negative.
	          if(errorInfo.Code.equals("73")) // invalid password
		      {
		        iCryptLogin = 0; // clear first time...
		      	return LOC_Login(userName, password, eContext);
	          }
			}
		  	return null;
		}
		// Any successful logon sets the flag to 1, so later logons send the encoded form.
		iCryptLogin = 1; // encrypted any more...
		return getFirstAnswer();
	}

	/**
	 * LOC_PrepareDisplay - the actual display takes place using HyperText
	 * @param   String outputFile
	 * @throws  IOException
	 */
	public String LOC_PrepareDisplay(String outputFile) throws IOException
	{
		headers[0] = makeCommand("LOC", "OUT_DISPLAY");
		headers[1] = makeArg(outputFile);
		if (!processRequest("LOC_PrepareDisplay", 2))
		  return null;
		return getFirstAnswer();
	}

	/**
 	   @throws  IOException
 	 */
 	public boolean LOC_PutIPFilters(char[] content) throws IOException
 	{
 		long length;
 		String contentType = "text"; // default = text
 
 		length = getDataLength(content);
 
 		headers[0] = makeCommand("LOC", "IPF_PUT");
 		headers[1] = makeContentLength(length, contentType);
 		clearInputData();
 		
 		inputData = new char [(int)length];
 		inputData = (char[])content.clone();
 		return processRequest("LOC_PutIPFilters", 2, length);
 
 	}

	/**
	   @param   String userName
	   @param   int supervisor
	   @return  boolean
	   @throws  IOException
	 */
	public boolean LOC_UserChange(String userName, int supervisor)
			           throws IOException
	{
		String su = null;
		// 0 sends "0"; any other value sends "1".
		if(supervisor==0) su = "0";
		else su = "1";
		headers[0] = makeCommand("LOC", "USR_CHANGE");
		headers[1] = makeArg("1");
		headers[2] = makeArg(userName);
		headers[3] = makeArg(su);
		return processRequest("LOC_UserPermission", 4);
	}

	public boolean LOC_UserChange(String userName, String old_password)
			           throws IOException
	{
		headers[0] = makeCommand("LOC", "USR_CHANGE");
		headers[1] = makeArg("0");
		headers[2] = makeArg(userName);
		headers[3] = makeArg(old_password);
		return processRequest("LOC_UserChange2", 4);
	}

	/**
	 * LOC_UserChange - change password
	 * @param   String userName
	 * @param   String newPassword
	 * @param   String oldPassword
	 * @return  boolean
	 * @throws  IOException
	 */
	public boolean LOC_UserChange(String userName, String newPassword
			                     ,String oldPassword)
	                  throws IOException
	{
		headers[0] = makeCommand("LOC", "USR_CHANGE");
		headers[1] = makeArg("0");
		headers[2] = makeArg(userName);
		headers[3] = makeArg(newPassword);
		headers[4] = makeArg(oldPassword);

		return processRequest("LOC_UserChange3", 5);
	}

 	/**
	   @throws  IOException
 	   @return  string array 
 	 */
 	public String[] LOC_UserList(int option) throws IOException
 	{
 		String[] userInfo;
 		headers[0] = makeCommand("LOC", "USR_LIST");
 		String mode = new Integer(option).toString();
 		headers[1] = makeArg(mode);
 		headers[2] = makeArg("1"); // add group
 		if (!processRequest("LOC_UserList", 3))
 		  return null;

 		userInfo = new String[responseData.size()-1];
 		// remove first element - 'ACK'
 		responseData.removeElementAt(0);
 		responseData.copyInto(userInfo);
       return userInfo;
 	}

	/**
	* LOC_UserPermit - determine user permission
	* @param   String userName
	* @return  String userPermit
	* @throws  IOException
	*/
	public String LOC_UserPermit(String userName) throws IOException
	{
		headers[0] = makeCommand("LOC", "USR_PERMIT");
		headers[1] = makeArg("0");   // mode currently not used
		headers[2] = makeArg(userName);
		if (!processRequest("LOC_UserPermit", 3))
		  return null;
		return getFirstAnswer();
	}

	public String LOC_VersionDetails(String req_mode) throws IOException
	{
		int idx = 1;
		headers[0] = makeCommand("LOC", "VERSION");
		if (req_mode != null) {
			headers[1] = makeArg(req_mode); // LEANDATA/PORTAL
			idx = 2;
		}

		if (!processRequest("LOC_VersionDetails", idx))
		  return null;
		return getFirstAnswer();
	}


	/**
	   @throws  IOException
	 */
	public String LOC_getEncryptedPassword() throws IOException
	{
		String passw = null;
		headers[0] = makeCommand("LOC", "USR_PASSWD");
		headers[1] = makeArg("0");
		if (processRequest("LOC_getEncryptedPassword", 2))
			passw = getFirstAnswer();
		return passw;
	}


	/**
	   @throws  IOException
 	   @return  string arrays of registered servers 
	 */
	public String[] LOC_getRemoteServers(String mode) throws IOException
	{
		String [] servers;
		headers[0] = makeCommand("LOC", "STS_BROADCAST");
		headers[1] = makeArg(mode);
		if (!processRequest("LOC_getRemoteServers", 2))
		  return null;
		servers = new String[responseData.size()-1];

		// remove first element - 'ACK'
		responseData.removeElementAt(0);
		responseData.copyInto(servers);
       return servers;
	}

	/**
	 * LOC_getServerAddress - get IP address from server
 	 * @return String - last blank separated field of the answer
    */
 	public String LOC_getServerAddress()
 	{
 		String sIP = "";
 
 		headers[0] = makeCommand("LOC", "PORT_NMBRS_AND_IP");
 		try {
 			if (!processRequest("LOC_getServerAddress", 1))
 				return(sIP);
 		} catch (Exception err) {
 				return(sIP);
 		}

 		String firstReply =  getFirstAnswer();
 		if(firstReply != null) {
 			StringTokenizer st = new StringTokenizer(firstReply," ");
 			// Keeps the last blank-separated field. Any failure returns "".
 			while(st.hasMoreTokens())
 				sIP = (String)st.nextElement();
 		}
 		return(sIP);
 	}



	/**
	 * LOC_remoteLogin - log in to a remote server
	 * @param   String userName
	 * @param   String passw
	 * @param   String encrypted - "0" sends the password encoded, retried once in clear text
	 * @return  String
	 */
	public String LOC_remoteLogin(String userName, String passw, String encrypted)
							 throws IOException
	{
		int retry = 1;      // try again
		headers[0] = makeCommand("LOC", "USR_RLOGON");
	    headers[1] = makeArg(encrypted); // 1 = no encryption; 0 - with encryption
		headers[2] = makeArg(userName);
		if(encrypted.equals("0")) {  // encryption
			headers[3] = makeArg("#!" + MimeEncoder.encodeB64(passw.getBytes()));
		}
		else {
			headers[3] = makeArg(passw);
			retry = 0;
		}

		// This loop runs at most twice. A NACK with code "73" repeats an encoded attempt
		// (encrypted "0") once, this time with the password not encoded. The headers must be
		// rebuilt because sendHeader clears them.
		while(true)
		{
			if(!processRequest("LOC_remoteLogin", 4)) {
		      	if(retry == 1 && responseStatus == NACK) {

					if(errorInfo != null) { // check error
		     			if(errorInfo.Code.equals("73")) { // invalid password
							retry = 0;            // try again
				        	headers[0] = makeCommand("LOC", "USR_RLOGON");
			    			headers[1] = makeArg(encrypted); // 1 = no encryption; 0 - with encryption
							headers[2] = makeArg(userName);
							headers[3] = makeArg(passw);
							continue;
						}
					}	
				}
		     	return (null);
			}
		
			return(getFirstAnswer());
		
		}
	}



	/**
	   @param   String url
 	   @return  true - installation started
	 */
	public boolean StartInstallation(String url) 
	{
		boolean bOK=false;
		headers[0] = makeCommand("LOC", "AUTO_UPD");
		headers[1] = makeArg("I");
		headers[2] = makeArg(url);
		try {
			bOK = processRequest("StartInstallation", 3);
		} catch (IOException err) {}
		return(bOK);
	}

/**********************************************************************/

	/**
	 * checkError - did the command finish successfully???
	 * @return 1 if no error
	 *		   0 if error
	 *		  -1 if no response
	 */
	private int checkError()
	{
		String content = null;
		int err = -1;

		try {
			// The first response line is the status. An empty response leaves err at -1, because
			// Vector.elementAt throws ArrayIndexOutOfBoundsException on an empty vector.
			content = (String)responseData.elementAt(0);
		}  catch (ArrayIndexOutOfBoundsException aioore) {
			content = null;
		}
		if (content != null)
		{
			err = 1;
			if (!content.equals("ACK"))
			{
				err = 0;
				if (responseData.size() > 1)
				{
					// Each line after the status becomes one LxmpError, chained through Details.
					// For the lines "NACK", e1, e2 the result is errorInfo = e1 and e1.Details =
					// e2.
					errorInfo = LxmpError.stringToObject((String)responseData.elementAt(1));
					LxmpError nextError = errorInfo;
					for (int i=2; i<responseData.size(); i++)
					{
						nextError.Details =
							LxmpError.stringToObject((String)responseData.elementAt(i));
						nextError = nextError.Details;
					}
				}
				LxPortal.writeLog(this,"NACK Response = "+ errorInfo, TRACE_ERR);
			}
		}
		responseStatus = err;
		return(err);
	}

	/**
	 * clearInputData
	 * @return void
	 */
	private void clearInputData()
	{
		inputData = null;
	}

	/**
	 * clearResponse
	 * @return void
	 */
	private void clearResponse()
	{
		responseData.removeAllElements();
		responseStatus = -1;
		errorInfo = null;
	}

	/**
	 * close all open LXMP connections
	 *
	 */
	 protected static  Vector vOpenCons = new Vector();
	 public static void closeAllOpenConnections() {
		 LxmpConnection lx = null;
		 // The loop ends only because closeLxmpConnection removes each connection from vOpenCons.
		 // The most recently opened one is closed first.
		 while(vOpenCons.size() > 0) {
			lx = (LxmpConnection)vOpenCons.lastElement();
			lx.closeLxmpConnection();
			lx = null;
		}
	 }

	/**
	 * closeFile
	 * @param	BufferedReader file
	 */
	public boolean closeFile(BufferedReader file)
	{
		boolean success = false;
		if (file != null)
		{
			try {
				file.close();
				success = true;
			} catch (IOException e){}
		}
		return success;
	}

	/**
	 * closeFile
	 * @param	InputStream file
	 * @return	boolean
	 */
	public boolean closeFile(InputStream file)
	{
		boolean success = false;
		if (file != null)
		{
			try {
				file.close();
				success = true;
			} catch (IOException e){}
		}
		return success;
	}

	/**
	 * closeLxmpConnection
	 * @return void
	 */
	public void closeLxmpConnection()
	{
		if(lxmpSocket != null) {

			conStatus=STS_NORMAL;

		try
		{
			if (inBuffer != null)
			{
				inBuffer.close();
				inBuffer = null;
			}
			if (outBuffer != null)
			{
				outBuffer.close();
				outBuffer = null;
			}
			if (lxmpSocket != null)
			{
				lxmpSocket.close();
				lxmpSocket = null;

				if(LxPortal.getTraceLevel(TRACE_NET))
					LxPortal.writeLog(this,"close Lxmp: "+this,TRACE_NET);
				connected=false;
			}
		}
		catch (IOException err)
		{
			LxPortal.writeLog(this,"IOException in closeLxmpConnection()", TRACE_FLW);
		}
		// Removal from the registry happens only when a socket was open, since this check sits
		// inside that branch.
		if(vOpenCons.contains(this))
			vOpenCons.removeElement(this);

		LxmpUtils.DebgMesg("-- open LXMPs = "+vOpenCons.size());
		}
	}

	/**
	 * closeServerEnd
	 * @return void
	 */
	public void closeServerEnd()
	{
		headers[0] = makeCommand("LOC", "GEN_STOP");
		clearResponse();
		try
		{
			// Sends GEN_STOP without reading a reply, and failures are ignored.
			sendHeader(1);
		}
		catch (IOException err) {}
	}

	/**
	 * closeServerResources
	 * @return void
	 */
	public void closeServerResources()
		throws IOException
	{
		headers[0] = makeCommand("LCM", "GEN_CLOSE");
		// Both components are asked to close, and the second request runs whatever the first
		// returns.
		processRequest("closeServerResources", 1);
		headers[0] = makeCommand("LDF", "GEN_CLOSE");
		processRequest("closeServerResources", 1);
	}

	/**
	 * copyFile
	 * @param	String source
	 * @param	String target
	 * @return	boolean
	 */
	public boolean copyFile(String source, String target)
			throws EpicException
	{
		String answer = null;
		boolean success = false;
		String command = "COPY "+source+"|"+target;
		answer = execCmd(command);
		if (answer != null && answer.equalsIgnoreCase("TRUE"))
			success = true;
		return success;
	}

	/**
	 * deleteFile
	 * @param	String fileName
	 * @return	boolean
	 */
	public boolean deleteFile(String fileName)
			throws EpicException
	{
		String answer = null;
		boolean success = false;
		String command = "DELETE "+fileName;
		answer = execCmd(command);
		if (answer != null && answer.equalsIgnoreCase("TRUE"))
			success = true;
		return success;
	}

	/**
	 * enableLcmPort
	 * @return	boolean
	 * @exception	IOException
	 */
	public boolean enableLcmPort(String s)
		throws IOException
	{
		headers[0] = makeCommand("LDF", "PORT_ENABLE");
		headers[1] = makeArg(s);
		return processRequest("enableLcmPort", 2);
	}

	/**
	 * execCmd
	 * @param	String command
	 * @return	String
	 * @throws	EpicException
	 */
	private String execCmd(String command)
							throws EpicException
	{
		String answer = null, errMsg="IO Exception Error";

		clearResponse();
		try
		{
			String s = "EPIC"+TERMINATOR+
					   "command "+command+TERMINATOR+TERMINATOR;

			outBuffer.print(s);
			outBuffer.flush();
			// Only the first answer line is read here. Commands such as DIR leave more lines,
			// which the caller must read up to the empty line, or they would be taken as the next
			// response. An empty first line yields null.
			if ((answer = inBuffer.readLine()) != null && answer.length() <= 0)
			  answer = null;
			else
			  errorInfo = new LxmpError(answer);
		}
		catch (Exception err)
		{
			err.printStackTrace();
			if (err.getMessage() != null) errMsg += (": "+err.getMessage());
			throw new EpicException(errMsg);
		}
		return answer;
	}

	public void finalize() 
	{
			// Closes the socket if the object is collected while still open.
			closeLxmpConnection();
			if(op != null) {
				op=null;
			}
	}
	/**
	 * flushBuffer - read and discard lines up to the next empty line
	 * @param	BufferedReader in
	 * @return	void
	 */
	private void flushBuffer(BufferedReader in)
	{
		String dummy = null;
		if (in == null)
		  return;

		try
		{
			while ((dummy = in.readLine()) != null && dummy.length() > 0);
		}
		catch (Exception err)
		{}
	}

	/**
	 * getConnectError
	 * @return String - short description of the connection status 
	 */
	public String getConnectErrorMessage()
	{
		String cErr="";

		switch (conStatus)
		{
		case STS_NOTRESPONDING:
			cErr = "Server is not responding";
			break;
		case STS_SESSIONINVALID:
			cErr = "Session has become invalid";
			break;
		case STS_TIMEDOUT:
			cErr = "Connection request timed-out";
			break;
		default:
			// STS_NORMAL and STS_UNKNOWN_HOST fall through to this generic message.
			if(remoteServer)
				cErr = "Unable to connect to remote server";
			else
				cErr = "Unable to connect to server";
			break;
		}
		return(cErr);
	}

	/**
	 * getConnectStatus
	 * @return int - connect status 
	 */
	public int getConnectStatus()
	{
		return(conStatus);
	}

	/**
	 * getDataLength
	 * @param   char[] content
	 * @return  long
	 */
	private long getDataLength(char[] content)
	{
		// The length comes from eCharArrayReader.getCount, not from content.length, and it is what
		// the C: header announces.
		eCharArrayReader reader = new eCharArrayReader(content);
		return reader.getCount();
	}

	/**
	   @return  LxmpError
	 */
	public LxmpError getErrorInfo()
	{
		return errorInfo;
	}

	/**
	   @return  String error details
	 */
	public String getErrorText()
	{
		if (errorInfo != null)
		  return (errorInfo.Text);
		return ("no error details available");
	}

	/**
	 * getFile
	 * @param	String fileName
	 * @return	BufferedReader
	 */
	public BufferedReader getFile(String fileName)
		throws IOException
	{
		LxPortal.writeLog(this,"getFile "+fileName,LxmpConnection.TRACE_ERR);
		BufferedReader br = null;

		try {
			InputStream is=null;
			if (remoteServer)
				is = getRemoteInputStream(fileName);
			else
				is = getLocalInputStream(fileName);

			// Returns null when no stream is available.
			if(is != null)
				br = new BufferedReader(new InputStreamReader(is));

	   } catch (MalformedURLException mue) {
			mue.printStackTrace();
			LxPortal.writeLog(this,"MalformedURLException: "+mue.getMessage(), 16);
			// MalformedURLException is passed on as an IOException, whereas getFileStream swallows
			// it and returns null.
			throw(new IOException(mue.getMessage()));
		}
		return br;
	}

	/**
	 * getFileStream
	 * @param	String fileName
	 * @return	InputStream
	 * @throws	IOException
	 */
	public InputStream getFileStream(String fileName)
		throws IOException
	{
		InputStream is = null;

		try {
			if (remoteServer)
				is = getRemoteInputStream(fileName);
			else
				is = getLocalInputStream(fileName);
		} catch (MalformedURLException mue) {
			LxPortal.writeLog(this,"MalformedURLException", 16);
		}
		return is;
	}

	/**
	 * getFirstAnswer
	 * @return String
	 */
	private String getFirstAnswer()
	{
		if (responseData.size() < 2)
		{
			return(null);
		}
		// Index 0 holds the status line, so the first data line is at index 1. A bare "ACK" gives
		// null.
		return ((String)responseData.elementAt(1));
	}

	/**
	 * getHostAndIP
	 * @return	String
	 */
	public String getHostAndIP()
	{
		return (hostName+";"+ipAddress);
	}

	/**
	 * getHostName
	 * @return	String
	 */
	public String getHostName()
	{
		return hostName;
	}

    /**
     * getIPAddress
	 * @return	String
     */
     public String getIPAddress() 
	 {
		// Falls back to the host name when no address is known.
		if (ipAddress != null)
			return(ipAddress);
		return(hostName);
     }

	/**
	 * getLocalInputStream
	 * @param	String fileName
	 * @return	InputStream
	 * @throws	MalformedURLException
	 * @throws	IOException
	 */
	private InputStream getLocalInputStream(String fileName)
				throws MalformedURLException, IOException
	{
		InputStream is=null;
		String url;
		URLConnection urlConn;

		// The static sCodeBase, when set, takes precedence over ipAddress and hostPort.
		if(sCodeBase == null)
			url = LxmpUtils.makeURLstring(ipAddress, hostPort, fileName);
		else
			url = sCodeBase+fileName;

		urlConn = (new URL(url)).openConnection();
		if (urlConn == null)
			return is;

		urlConn.setDefaultUseCaches(true);
		// setDefaultUseCaches changes the default for URLConnections opened later;
		// setUseCaches(false) turns caching off for this one only.
		urlConn.setUseCaches(false);
		// A length of 0 returns null, while an unknown length (-1) still opens the stream.
		if (urlConn.getContentLength() != 0)
			is = urlConn.getInputStream();
		return is;
	}

	/**
	 * getOStype
	 * @return	String
	 */
	public String getOStype()
	{
		String answer = null;
		try
		{
			answer = execCmd("UNAME");
		}
		catch (EpicException err)
		{}
		if (answer != null && answer.length() > 0) {
			// Keeps the first word of the UNAME reply; a missing or empty reply yields "???".
			int idx = answer.indexOf(" ");
			if(idx > 0)
				answer = answer.substring(0,idx);
		} else
			answer = "???";
		return answer;
	}

	
	public OutPost getOutPost() { return(op); }

	/**
	 * getPWD
	 * @return	String
	 */
	public String getPWD()
						  throws EpicException
	{
		return execCmd("PWD");
	}

	private String getPlanStateString(String val)
	{
		int n;
		try {
			n = Integer.parseInt(val);
		} catch (NumberFormatException nfe) {
			// A non-numeric state is passed to PlanStatus.stateToString as -33.
			n = -33;
		}
		return PlanStatus.stateToString(n);
	}

	/**
	   @return  int
	 */
	public int getPort()
	{
		return hostPort;
	}

	/**
	 * getRemoteInputStream
	 * @param	String fileName
	 * @return	InputStream
	 * @throws	MalformedURLException
	 * @throws	UnknownHostException
	 */
	private InputStream getRemoteInputStream(String fileName)
				throws MalformedURLException, UnknownHostException
	{
		InputStream is=null;

		URLInfo urlInfo = new URLInfo("http", ipAddress, hostName, hostPort, fileName, true);
		URLConnection urlConn = NetworkUtilities.getRemoteURLConnection(urlInfo, bUseIPaddr);
		if (urlConn == null)
			return is; // IOException handling is done by caller

		urlConn.setUseCaches(false);
		int iContLen = NetworkUtilities.getRemoteContentLength(urlConn);
		// The results of getRemoteContentLength are handled as follows: above 0 opens the stream,
		// -2 means an I/O failure, and -3 retries once with bUseIPaddr true. Zero and any other
		// value return null.
		if (iContLen > 0)
			is = NetworkUtilities.getRemoteURLInputStream(urlConn);

		else if (iContLen == -2)
			throw new MalformedURLException("IO exception while retrieving data via URL "
					+ urlInfo.toString());

		else if (iContLen == -3) {
			if (bUseIPaddr)
				throw new MalformedURLException("Unable to read data via URL "+
						urlInfo.toString());

			// try once again using the IP address
			URLConnection urlConn2 = NetworkUtilities.getRemoteURLConnection(urlInfo, true);
			int iContLen2 = NetworkUtilities.getRemoteContentLength(urlConn2);
			if (iContLen2 <= 0)
				throw new MalformedURLException("Unable to read data via URL "+
						urlInfo.toString());

			is = NetworkUtilities.getRemoteURLInputStream(urlConn2);
			// A retry that works is remembered for this connection and reported to the owner with
			// "#IP.set#1".
			if (is != null) {
				bUseIPaddr = true;
				if(op != null)
					op.getUserID("#IP.set#1");
			}
			LxmpUtils.ConsMesg("Using IP address "+ipAddress+" instead of host name "+hostName);
		}
		return is;
	}

	/**
	 * getServerFileNames
	 * @param	String directoryName
	 * @param	String type
	 * @return	String[][]
	 * @throws	EpicException
	 */
	public String[][] getServerFileNames(String directoryName, String type) throws EpicException
	{
		return getServerFileNamesAndType(directoryName, type);
	}

	/**
	 * getServerFileNamesAndType
	 * @param	String directoryName
	 * @param	String type
	 * @return	String[][]
	 * @throws	EpicException
	 */
	private String[][] getServerFileNamesAndType(String directoryName, String type)
							throws EpicException
	{
		Vector serverFiles = new Vector();
		String command, answer;
		String[][] fileList = null;

		command = "DIR "+directoryName;
		// the first line of the answer is read by execCmd
		answer = execCmd(command);
		if (answer != null)
		{
			serverFiles.addElement(answer);
			String dummy;
			try
			{
				// Reads the rest of the DIR listing; execCmd has already consumed its first line.
				while ((dummy = inBuffer.readLine()) != null && dummy.length() > 0)
					serverFiles.addElement(dummy);
			}
			catch (Exception err){}
			fileList = ServerFile.serverFileList(serverFiles, type);
		}
		return fileList;
	}

	/**
	 * getServerName
     */
     public String getServerName() throws EpicException
     {
          // serverName is static, so the first answer is shared by all connections. A dotted name
          // keeps its first label, so "host1.lan" becomes "host1". A reply of null or "FALSE"
          // leaves it unset, and the next call asks again.
          if (serverName == null) {
               String answer = execCmd("HOSTNAME");
               if(answer != null && !answer.equalsIgnoreCase("FALSE")) {
               		int i;
                   	serverName = answer;
		   			i = serverName.indexOf('.');
                   	if(i > 0)
                       serverName = serverName.substring(0,i);
               }
          }
          return(serverName);
     }

	/**
	 * getServerOS
     */
     public String getServerOS() throws EpicException
     {
          if (OS == null) {
               String answer = execCmd("OSystem");
			   OS = answer;
               // Any reply other than "UNIX" is stored as "NT". A null reply stays null and is
               // asked again on the next call.
               if(answer != null && !answer.equals("UNIX"))
                  OS = "NT";
          }
          return(OS);
     }

	/**
	 * getShortHostName
	 */
	public String getShortHostName()
	{
		return sHostName;
	}

	/**
	 * getSocket
	 */
	public Socket getSocket()
	{
		return lxmpSocket;
	}

	/**
	 * getURLbase
	 */
	public String getURLbase()
	{
		String sBase;

		// A remote server always uses ipAddress and hostPort; a local one prefers
		// LxPortal.sCodeBase.
		if(remoteServer)
			sBase = "http://"+ipAddress+":"+hostPort;
		else {
			if(LxPortal.sCodeBase != null)
				sBase = LxPortal.sCodeBase;
			else 
				sBase = "http://"+ipAddress+":"+hostPort;
		}
		return(sBase);
	}

	/**
	 * getUserID
	   @return  String
	 */
	public String getUserID()
	{
		return userID;
	}

	/**
	 * initConnection - store host information
	 */
	private void initConnection(String hostName, String hostAddr, int hostPort, boolean remote, String userID)
	{
		remoteServer = remote;
		this.hostName = hostName;
		// hostName must not be null, because toLowerCase is called on it.
		this.sHostName = hostName.toLowerCase();
		this.ipAddress = hostAddr;
		this.op = null;
		if(this.ipAddress == null)
			this.ipAddress = this.hostName;
		this.hostPort = hostPort;
		this.userID = userID;

		// headers holds at most ARGNUM (15) lines, the command line included.
		headers = new String[ARGNUM];
		responseData = new Vector();

		// sCodeBase is static, so the first connection created fixes the base URL that
		// getLocalInputStream uses in every later instance.
		if(sCodeBase == null) // first only
			sCodeBase = "http://"+this.ipAddress+":"+this.hostPort;
		bUseIPaddr = false;
	}

	/**
	 * isClosed - check if the socket has been closed
	 * @return      boolean
	 */
	public boolean isClosed()
	{

		return !connected;

	}

	/**
	 * isRemote
	 * @return	boolean
	 */
	public boolean isRemote()
	{
		return remoteServer; 
	}

	/**
	   @param   String FileName
	   @throws  EpicException
	*/
	public boolean isServerFile(String filename) throws EpicException
	{
		boolean isFile = false;
		String reply, command = "DIR "+filename;

		reply = execCmd(command);
		if (reply != null && reply.length() > 0)
		{
			char ch = reply.charAt(0);
			// A reply starting with F or D, in either case, counts as existing.
			if (ch == 'F' || ch == 'f' || (ch == 'D' || ch == 'd'))
				isFile = true;
			// Discards the rest of the listing so it is not read as the next answer.
			flushBuffer(inBuffer);
		}
		return isFile;
	}

	/**
	 * makeArg - produces LXMP formated argument
	 * @param   String arg
	 * @return  String
	 */
	private String makeArg(String arg)
	{
		// Arguments are "A:" plus the text.
		return ("A:"+arg);
	}

	/**
	 * makeCommand - produces LXMP formated command
	 * @param   String prefix
	 * @param   String command
	 * @return  String, null for an unknown prefix
	 */
	private String makeCommand(String prefix, String command)
	{
		String fcp = null;
		// The prefix must be LCM, LDF or LOC, and the command goes out as e.g. "LCM.PRF_GET".
		if (prefix.equals("LCM") || prefix.equals("LDF") || prefix.equals("LOC"))
			fcp = prefix+"."+command;
		return fcp;
	}

	/**
	 * makeContentLength - produces LXMP formated content length
	 * @param   long length
	 * @param   String contentType
	 * @return  String
	 */
	private String makeContentLength(long l, String contentType)
	{
		// 42 and "text" yield "C:42 text".
		return ("C:"+l+" "+contentType);
	}

	/**
	 * makeDirectory
	 * @param	String fileName
	 * @return	boolean
	 */
	public boolean makeDirectory(String fileName)
			throws EpicException
	{
		String answer = null;
		boolean success = false;
		String command = "MKDIR "+fileName;
		answer = execCmd(command);
		if (answer != null && answer.equalsIgnoreCase("TRUE"))
			success = true;
		return success;
	}

/**
 * openFirstLxmpConnection - try to open a connection for first time and return
 *					error messages
 * @return      boolean
 * @throws      UnknownHostException
 * @throws		IOException
 */
public boolean openFirstLxmpConnection() throws UnknownHostException, IOException
{
	boolean bOpen=false;
	// This flag makes openLxmpConnection pass an UnknownHostException straight on instead of
	// trying again with the host name.
	bFirstConnection = true;
	try {
		bOpen = openLxmpConnection();
	} catch (UnknownHostException uhe) {
		bFirstConnection = false;
		bOpen = false;
		throw(uhe);
	}
	bFirstConnection = false;
	return(bOpen);
}

/**
 * openLxmpConnection
 * @return      boolean
 * @throws      UnknownHostException
 * @exception	IOException
 */
public boolean openLxmpConnection()
	throws UnknownHostException, IOException
{
	boolean bExp=false;
	String msg;

	// An open socket is never replaced; it has to be closed before reconnecting.
	if (lxmpSocket != null)
		return(false);

	conStatus = STS_NORMAL;
	// The first-connection flag is consumed here, so only this attempt sees it, whatever the
	// outcome.
	boolean bFirsTResult = bFirstConnection;
	bFirstConnection = false;

   	connected=false;
    boolean retval = false;
    try {
		if(remoteServer)
			lxmpSocket = NetworkUtilities.getRemoteSocket(ipAddress, hostPort);
		else
			lxmpSocket = new Socket(hostName,hostPort);
		if(lxmpSocket == null)
        	return(retval);

       	InetAddress inetAddr = lxmpSocket.getInetAddress();
		// With no address given, ipAddress equals hostName. It is replaced by the resolved address
		// so that later URLs use the numeric form.
		if(ipAddress.equals(hostName))
			ipAddress = inetAddr.getHostAddress();
	   	String hName = inetAddr.getHostName().trim();
	   	if(hName!=null) {
			this.hostName = hName;
    		int index = hName.indexOf(".");
    		// sHostName keeps the first label of a domain name, so "node1.lan" becomes "node1". A
    		// name that looks like an IP address is kept whole.
    		if(index > 0 && !LxmpUtils.looksLikeIP(hName))
				this.sHostName = hName.substring(0,index);
    		else
		    	this.sHostName = hName;
    		this.sHostName = this.sHostName.toLowerCase();
	   	}

       	outBuffer = new PrintWriter(lxmpSocket.getOutputStream(), true);
       	inBuffer = new BufferedReader (new InputStreamReader(lxmpSocket.getInputStream()));
       	connected=true;
		retval=true;
		// Registering here lets closeAllOpenConnections reach this connection; closeLxmpConnection
		// removes it again.
		vOpenCons.addElement(this);

	} catch (java.net.UnknownHostException uhe) {
		// STS_UNKNOWN_HOST stays set unless the second attempt below connects.
		this.connected=false;
		this.lxmpSocket=null;
		retval=false;
		conStatus = STS_UNKNOWN_HOST;

		// The UnknownHostException is passed on for the first connection, for a remote server, or
		// when ipAddress equals hostName. Otherwise one more attempt is made through
		// NetworkUtilities with hostName.
		if(bFirsTResult || remoteServer || ipAddress.equals(hostName))
			throw(uhe);

		// try once more..
		// maybe the inet host name is invalid but the ip address is resolvable
		try {
			lxmpSocket = NetworkUtilities.getRemoteSocket(hostName, hostPort);
			if(lxmpSocket != null) {
				outBuffer = new PrintWriter(lxmpSocket.getOutputStream(), true);
				inBuffer = new BufferedReader (new InputStreamReader(lxmpSocket.getInputStream()));
				connected=true;
				retval=true;
				conStatus=STS_NORMAL;
			}
		} catch (java.net.UnknownHostException uhe2) {
			uhe2.printStackTrace();
			LxPortal.writeLog(this,"UnknownHostException: "+uhe.getMessage(), 64);
			throw(uhe2);
		} catch (IOException ioexp) {
			throw(ioexp);
		}
	}
	catch (IOException ioexp) {
		this.connected=false;
		this.lxmpSocket=null;

		msg = ioexp.getMessage();
		// A timeout is recognised only from the exception text. Other I/O errors end up as
		// STS_NOTRESPONDING.
		if(msg.indexOf("Operation timed out") >= 0)
			conStatus=STS_TIMEDOUT;

		LxPortal.writeLog(this,"IOException: "+msg, 64);
        if(bExp)
        {
            msg = sHostName+":"+hostPort+" - session has become invalid.\n"+
                         "Please 'Login' again to portal.";
			if(remoteServer)
				msg = sHostName+":"+hostPort+" - session has become invalid.\n"+
				         "Please 'Connect' again.";
			if(conStatus == STS_NORMAL) // still
				conStatus = STS_SESSIONINVALID;
        }
        else
		{
            msg = sHostName+":"+hostPort+" - check if server is running and "+
				  LxPortal.sPortalName+" components are started/active.";
			if(conStatus == STS_NORMAL) // still
				conStatus = STS_NOTRESPONDING;
		}
        throw(new IOException(msg));
     }

	 if(retval)
	 {
		// With a stored user, the session is checked again over the new socket. On rejection the
		// user ID is dropped and an IOException is thrown.
		if(userID != null) {
			bExp = true;
			if(!LOC_LocalUserId(LxPortal.PROFILE, userID)) { // re-validation
				conStatus = STS_SESSIONINVALID;
				bExp = false;
				retval = false;
				userID = null;

				msg = sHostName+":"+hostPort+" - session has become invalid.\n"+
							 "Please 'Login' again to portal.";
				throw(new IOException(msg));
			}
		}
		if(LxPortal.getTraceLevel(TRACE_NET)) {
			LxPortal.writeLog(this,"open Lxmp [r = "+remoteServer+"] "+hostName+":"+hostPort
									  +" - sHostName = "+sHostName+" - IP = "+ipAddress
									  +" - obj = "+this,TRACE_NET);
		}
     }
     LxmpUtils.DebgMesg("++ open LXMPs = "+vOpenCons.size());
     return(retval);
}

	/**
	 * processRequest
	 * @param   String operation
	 * @param   int    argnum
	 * @param   File   input
	 * @throws  IOException
	 * @return  boolean
	 */
	private boolean processRequest(String operation, int argnum, File input)
		throws IOException
	{
		boolean success = true;
		// Clearing first means responseData, responseStatus and errorInfo describe only this
		// request. The && chain stops at the first failing step, so nothing is read when the
		// header or body could not be written.
		clearResponse();
		// This length has already gone out in the C: header, and sendInputFile sends exactly that
		// many bytes.
		long length = input.length(); // Already known so not reading file
		if (sendHeader(argnum) && sendInputFile(input, length) &&
			readResponse() && checkError() == 1)
		{
			if(LxPortal.getTraceLevel(TRACE_NET))
			   LxPortal.writeLog(this,operation+" successful", LxmpConnection.TRACE_NET);
		}
		else
		{
			if(LxPortal.getTraceLevel(TRACE_FLW))
				LxPortal.writeLog(this,operation+" failed",TRACE_FLW);
			success = false;
		}
		return success;
	}

	/**
	 * processRequest
	 * @param   String operation
	 * @param   int    argnum
	 * @throws  IOException
	 * @return  boolean
	 */
	private boolean processRequest(String operation, int argnum, long input)
		throws IOException
	{
		boolean success = true;
		clearResponse();
		if (sendHeader(argnum) && sendInputData(input) &&
			readResponse() && checkError() == 1)
		{
			if(LxPortal.getTraceLevel(TRACE_NET))
			   LxPortal.writeLog(this,operation+" successful", LxmpConnection.TRACE_NET);
		}
		else
		{
			if(LxPortal.getTraceLevel(TRACE_FLW))
				LxPortal.writeLog(this,operation+" failed",TRACE_FLW);
			success = false;
		}
		return success;
	}

	/**
	 * processRequest
	 * @param   String operation
	 * @param   int    argnum
	 * @throws  IOException
	 * @return  boolean
	 */
	private boolean processRequest(String operation, int argnum)
		throws IOException
	{
		boolean success = true;
		clearResponse();
		if (sendHeader(argnum) && readResponse() && checkError() == 1)
		{
			if(LxPortal.getTraceLevel(TRACE_NET))
			   LxPortal.writeLog(this,operation+" successful", LxmpConnection.TRACE_NET);
		}
		else
		{
			if(LxPortal.getTraceLevel(TRACE_FLW))
				LxPortal.writeLog(this,operation+" failed",TRACE_FLW);
			success = false;
		}
		return success;
	}

	/**
	 * readResponse
	 * @throws	IOException
	 * @return	boolean
	 */
	private boolean readResponse()
    throws IOException
	{
		boolean stat=false;
		String st, resp = "Response";

		// A response is every line up to the first empty line or the end of the stream. The method
		// returns false when nothing was read or the connection is not open, and processRequest
		// then fails.
		if (connected)
			while((st = inBuffer.readLine()) != null &&
				  st.length() > 0)
			{
 				responseData.addElement(st);
				stat=true;
				if(LxPortal.getTraceLevel(TRACE_ERR))
					LxPortal.writeLog(this,resp+" = "+st,TRACE_ERR);
			}
		return stat;
	}

	/**
	 * removeDirContent
	 * @param	String dirName
	 * @param	int emptyToo <> 0 empty and directory
	 * @throws	EpicException
	 */
	private void removeDirContent(String dirName, int emptyToo)
		throws EpicException
	{
		try
		{
			String[][] dirList = getServerFileNamesAndType(dirName, "*");
			if (dirList != null)
			{
				// Files are deleted and subdirectories removed recursively before the directory
				// itself, because RMDIR removes only empty directories.
				for (int i=0, n=dirList.length; i<n; i++)
				{
					// Type "f" is a file; every other type is treated as a directory.
					if (dirList[i][0].equals("f"))
						deleteFile(dirName+"/"+dirList[i][1]);
					else
						removeDirFully(dirName+"/"+dirList[i][1]);
				}
			}
			// A non-zero emptyToo removes the directory as well; removeDirFully always passes 1.
			if (emptyToo != 0)
		  		removeDirectory(dirName);
		}
		catch (EpicException err)
		{
			err.printStackTrace();
			throw new EpicException(err.getMessage());
		}
	}

	/**
	 * removeDirFully - remove all entrys of a directory including all files and sub-directories
	 * @param	String dirName
	 * @throws	EpicException
	 */
	public void removeDirFully(String dirName)
		throws EpicException
	{
		removeDirContent(dirName,1); // remove content and then directory
	}

	/**
	 * removeDirectory
	 * @param	String dirName
	 * @return	boolean
	 */
	private boolean removeDirectory(String dirName)
			throws EpicException
	{
		String answer = null;
		boolean success = false;
		String command = "RMDIR "+dirName;	// empty dir only!
		answer = execCmd(command);
		if (answer != null && answer.equalsIgnoreCase("TRUE"))
			success = true;
		return success;
	}

	/**
	 * renameFileDir
	 * @param	String oldName
	 * @param	String newName
	 * @return	boolean
	 */
	public boolean renameFileDir(String oldName, String newName)
		throws EpicException
	{
		String answer = null;
		boolean success = false;
		String command = "RENAME "+oldName+"|"+newName;
		answer = execCmd(command);
		if (answer != null && answer.equalsIgnoreCase("TRUE"))
			success = true;
		return success;
	}

	/**
	 * sendHeader
	 * @param	int argnum
	 * @throws	IOException
	 * @return	boolean
	 */
	private boolean sendHeader(int argnum)
		throws IOException
	{
		boolean bSuccess = false;
		String s;

		if (connected)
		{
			// Each request is the "LXMP 2.0" line, then one line per header, then an empty line,
			// all ending in CRLF. For LCM_GetProfile("p1") the text sent is "LXMP
			// 2.0\r\nLCM.PRF_GET\r\nA:p1\r\n\r\n".
			outBuffer.print((magicStr+TERMINATOR));
			if(LxPortal.getTraceLevel(TRACE_ERR))
				LxPortal.writeLog(this,magicStr, TRACE_ERR);

			for (int i=0; i<argnum; i++)
			{
				s = headers[i]+TERMINATOR;
				outBuffer.print(s);
				if(LxPortal.getTraceLevel(TRACE_ERR))
					LxPortal.writeLog(this,headers[i], TRACE_ERR);
				// Each slot is cleared once it is sent. An argument left from an earlier, longer
				// command therefore never follows a later, shorter one.
				headers[i] = null;
			}
			// an empty line ends the header
			outBuffer.print(TERMINATOR);
			// The header has to reach the socket before sendInputFile writes raw bytes to the same
			// stream underneath this writer. Otherwise header and body could mix.
			outBuffer.flush();
			bSuccess = true;
		}
		return bSuccess;
	}

	/**
	 * sendInputData
	 * @param	long content length
	 * @throws	IOException
	 * @return	boolean
	 */
	private boolean sendInputData(long param)
		throws IOException
	{
		boolean success = false;
		if (connected)
		{
			// inputData is cleared after one send, so each put method assigns it anew before its
			// request.
			outBuffer.print(inputData);
			if(LxPortal.getTraceLevel(TRACE_ERR)) {
			   LxPortal.writeLog(this,"Sending Input Data", TRACE_ERR);
			   LxPortal.writeLog(this,new String(inputData), TRACE_ERR);
			}
			outBuffer.flush();
			success = true;
			clearInputData();
		}
		return success;
	}

	/**
	 * sendInputFile
	 * @param	File fileName
	 * @param	long dataLength
	 * @throws	IOException
	 * @return	boolean
	 */
	private boolean sendInputFile(File fileName, long dataLength)
						   throws IOException
	{
		boolean success = false;

		if (connected)
		{
			if (LxPortal.getTraceLevel(TRACE_ERR))
			  LxPortal.writeLog(this,"Sending Input File "+fileName.getName()+": size = "+dataLength, TRACE_ERR);

			// write directly to the socket
			OutputStream out = lxmpSocket.getOutputStream();

			BufferedInputStream bsfile = null;
			try {
				int   iRead = 0;
				bsfile =
					new BufferedInputStream(new FileInputStream(fileName));
				byte [] bytes = new byte[4096];
				int iBlock=bytes.length;
				// Copies in 4096-byte blocks until the announced length is sent or the file ends.
				// For example, 10000 bytes go out as 4096, 4096 and 1808. Success needs the full
				// length, so a file that got shorter after its length was taken fails.
				while (dataLength > 0) {
					int iRead2 = iBlock;
					if(iRead2 > dataLength)
						iRead2 = (int)dataLength;
					if(iRead2 <= 0)
						break;
					iRead2 = bsfile.read(bytes,0,iRead2);
					if(iRead2 <= 0)
						break;

					out.write(bytes,0,iRead2);
					dataLength -= iRead2;
					iRead += iRead2;
				}
				out.flush();
				if(dataLength <= 0)
					success = true;
			} catch (Exception ex) {
				LxmpUtils.ConsMesg("Exception while sending input file "+fileName.getName()+": "+ex.getMessage());
			} finally {
				closeFile(bsfile);
			}
		}
		return success;
	}

	/**
	 * setHostName
	 * @param	String nHostName
	 * @return	void
	 */
	public void setHostName(String nHostName)
	{
		sHostName = nHostName;
		if (sHostName != null)
		  sHostName = sHostName.toLowerCase();
		LxPortal.writeLog(this,"sHostName: "+hostName, TRACE_NET);
	}

	/**
	 * setHostPort
	 * @param	int nHostPort
	 * @return	void
	 */
	public void setHostPort(int nHostPort)
	{
		hostPort = nHostPort;
		LxPortal.writeLog(this,"Hostport: "+hostPort,TRACE_NET);
	}

	/**
	 * setUserID
	 * @return	void
	 */
	public void setUserID(String s)
	{
		userID = s;
	}

	/********************************************************************************
	 * testMail -
	 * @param	String userName
	 * @return  String error, null on success
	 */
	public String testMail(String userName)
	{
		String elm = null;
		headers[0] = makeCommand("LOC", "MAIL_TEST");
		headers[1] = makeArg(userName);
		try {
			// Returns null on success; otherwise it returns the server's error text or an I/O
			// message.
			if (!processRequest("testMail", 2)) {
				elm = "no error reported";
				if (errorInfo != null)
					elm = errorInfo.Text;
			}
		} catch (IOException ioe) {
			elm = ioe.getMessage();
			if(elm == null)
				elm = "IO exception reported";
			else
				elm = "IO exception reported ["+elm+"]";
		}
		return elm;
	}



   public boolean writeFile(String file, String contentType, OutputStream os) throws IOException { 

	   boolean bOK=true;
	   // os must be a ByteArrayOutputStream, or the cast throws ClassCastException. The C: length
	   // counts bytes, not characters.
	   int cLen = ((ByteArrayOutputStream)os).toByteArray().length;
	   byte [] b = ((ByteArrayOutputStream)os).toByteArray();

	   String sText = magicStr + TERMINATOR +
					  "LOC.WRITEFILE" + TERMINATOR +
					  makeContentLength(cLen, contentType) + TERMINATOR +
					  makeArg(file) + TERMINATOR +
					  TERMINATOR;

	   byte [] b2 = sText.getBytes();

	   // Header and body go straight to the socket stream, past outBuffer; the response is read
	   // through inBuffer as usual.
	   OutputStream out = lxmpSocket.getOutputStream();

	   out.write(b2, 0, b2.length);
	   out.write(b, 0, b.length);
	   out.flush();
	   
	   clearResponse();
	   if(readResponse() && checkError() == 1) 
		   bOK=true;
	   else bOK=false;

	   // The stream passed in is closed here.
	   os.close();
	   os=null;
	   b2=null;
	   b=null;
	   return(bOK);
  }

   public int writeFile(Vector v, String sFileName) { 

	   int iRet=0;
	   ByteArrayOutputStream bos = new ByteArrayOutputStream();

	   // Each line is written with a trailing '\n' in the platform charset, so lines "a" and "bc"
	   // give 5 bytes.
	   for(int i=0;i<v.size();i++) {
		   String sLine = (String)v.elementAt(i);
		   try { bos.write(sLine.getBytes()); } catch (Exception wEx) { return(3); }
		   bos.write('\n');
	   }
	   // Return codes are 0 for written, 1 for an exception while sending, 3 when writing a line
	   // into the buffer threw, and 4 when the server did not acknowledge.
	   try {
		   if(writeFile(sFileName,"text",bos) == false)
			   iRet=4;
	   } catch(Exception wEx) { iRet=1; }

	   bos=null;
   
       return(iRet);
  }

}
