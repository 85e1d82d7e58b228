/*
 * Represents one scheduled server task: it is parsed from a definition line and sends its commands
 * to the server through an LxmpConnection. The constructor reads a leading numeric execution
 * state, then key=value pairs through doToken. readTaskDefinition reuses doToken on
 * colon-separated lines, and getAllTasks builds one instance per line of the server's task list.
 * The schedule fields repeatMode, daySpec and dayTime feed the display getters and modifyTask.
 * createTask, modifyTask and statusTask clear cmdError first, then record either the server's
 * error info or a connection failure, which getError turns into text.
 */
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * class for handling server tasks
 */
public class eTask {
	
	/**
	 * Argument buffer filled by addArg. modifyTask resets it to empty before its first addArg,
	 * because addArg only appends to what is already there.
	 */
	private String ArgVal;
	/**
	 * Holds one of the TIM_ constants, or -1 when repeatModeToInt receives null. The constructor
	 * recomputes it from repeatMode after parsing.
	 */
	public int iRepeatMode = 4; // default: weekly
	public String lastError;
	public String mailFrom;
	public String mailTo;
	public String prePlan;
	public String profile;
	public String profileSpec;
	public String repeatMode = "week";
	public String service;
	public String taskName;
	public String taskNameShort;
	
	// task is weekly:
	// dayspec is day offset within week; 0 for Sunday
	// task is monthly:
	// dayspec is day within month
	// task is daily:
	// dayspec is a bitmask of week days; bit 0 for Sunday
	// task is hourly:
	// dayspec is time within hour (minutes)
	// dayTime is always time within day (minutes)
	private String daySpec = "0";
	/**
	 * Decimal text; getDayTime formats "615" as "10:15".
	 */
	private String dayTime = "0";
	
	public String servFile;
	private String execState;
	/**
	 * Stays -1 until the constructor parses the leading token, so it matches none of the TSKS_
	 * states.
	 */
	private int iExecState = -1;
	private String lastExec;
	private String nextExec;
	private String lastStatus = "undefined";
	/**
	 * Set only by the "status" key. When it stays -1, the constructor maps it to an empty
	 * lastStatus.
	 */
	private int iLastStatus = -1;
	private LxmpError cmdError;
	private String userName;
	
	/**
	 * Repeat mode codes. setTimeDetails expects timeData[0] to be one of these, and the daily day
	 * mask is unrelated to them.
	 */
	public final static int TIM_ONCE = 16;
	public final static int TIM_HOURLY = 1;
	public final static int TIM_DAILY = 2;	
	public final static int TIM_MONTHLY = 8;
	public final static int TIM_WEEKLY = 4;
	
	// execution states (iExecState) and execution results (iLastStatus)
	private final static int TSKS_DISABLED  = 1;
	private final static int TSKS_ENABLED   = 0;
	private final static int TSKS_DELETE    = 3;
	private final static int TSKS_REMOVED   = 2;
	private final static int TSK_COMPRESSFAILED  = 15;
	private final static int TSK_MAILDONE   = 6;
	private final static int TSK_MAILFAILED = 16;
	private final static int TSK_MOVEDONE   = 7;
	private final static int TSK_MOVEFAILED = 17;
	private final static int TSK_PLAN_CHECKFAILED = 11;
	private final static int TSK_PLAN_EXECFAILED = 12;
	private final static int TSK_FATALINIT = 20;
	private final static int TSK_FATALEXEC = 21;
	/**
	 * Index 0 is Sunday, matching bit 0 of the daily day mask and day offset 0 of weekly tasks.
	 */
	private static String [] sWeekDays =
		new String[] {"Sunday", "Monday", "Tuesday", "Wednesday",
			      "Thursday", "Friday", "Saturday"};	
	
	/**
	 * Expects "state;key=value;key=value...". An empty string gives no tokens, so it returns early
	 * and leaves the defaults, including iRepeatMode 4; readTaskDefinition builds on that.
	 */
	public eTask( String TaskDef ) {
		StringTokenizer sToken;
		String aToken;		
						
		mailFrom = "";
		mailTo = "";
		
		userName = LxPortal.PROFILE + "@" + LxPortal.sHostName;
		
		sToken = new StringTokenizer( TaskDef, ";" );
		if( sToken.countTokens() <=0 ) return;
		
		execState = sToken.nextToken();
		// The first token must be an integer, or NumberFormatException propagates out of the
		// constructor.
		iExecState = new Integer(execState).intValue();
		while( sToken.hasMoreTokens() ) {
			aToken = sToken.nextToken();
			// A pair with no '=' gives a key with a null value. A pair with two or more '=' gives
			// three or more tokens and is ignored by doToken.
			StringTokenizer aDef = new StringTokenizer( aToken, "=" );
			doToken( this, aDef );
		}
				
		// Turns the numeric result from the "status" key into display text. A missing key (-1)
		// gives an empty string, and unlisted codes give a generic message.
		switch( iLastStatus ) {
			
			case -1:
				lastStatus = "";
			break;
			case TSK_COMPRESSFAILED:
				lastStatus = "failed to compress output file";
			break;
			case TSK_MAILDONE:
				lastStatus = "output was mailed";
			break;
			case TSK_MAILFAILED:
				lastStatus = "failed to mail output";
			break;
			case TSK_MOVEDONE:
				lastStatus = "output was saved";
			break;
			case TSK_MOVEFAILED:
				lastStatus = "failed to save output";
			break;
			case TSK_PLAN_CHECKFAILED:
				lastStatus = "incorrect default scan";
			break;
			case TSK_PLAN_EXECFAILED:
				lastStatus = "error during execution";
			break;
			case TSK_FATALINIT:
				lastStatus = "fatal initialization";
			break;
			case TSK_FATALEXEC:
				lastStatus = "fatal execution error";
			break;
			default:
				lastStatus = "unrecognized execution result";
		}		
		// Computed after the tokens so that a "repeat" key overrides the "week" default. Any
		// unrecognised value maps to TIM_ONCE.
		iRepeatMode = repeatModeToInt( repeatMode );
	}
	
	/**
	 * Appends "Input=sVal", with ';' between pairs, and sends null as "<empty>". For example,
	 * service "x" then a null profile gives "service=x;profile=<empty>".
	 */
	private void addArg( String Input, String sVal ) {
		if( sVal == null ) sVal = "<empty>";
		if( ArgVal.length() > 0 ) ArgVal = ArgVal + ";";
		ArgVal = ArgVal + Input + "=" + sVal;
	}
	
	public boolean createTask( LxmpConnection aConn, String taskTime,
	                           String taskInfo, String taskService ) {
		
		// One-shot tasks pack time, info and service into one '#'-separated argument. Setting
		// TIM_ONCE lets the two-argument createTask accept a non-null argument.
		String sVal = "time=" + taskTime + "#info=" + taskInfo + 
				   "#service=" + taskService;
		iRepeatMode = TIM_ONCE;
		repeatMode = "once";
		return createTask( aConn, sVal );				
	}
	
	public boolean createTask( LxmpConnection aConn, String taskArg ) {
	
		boolean bStat = false;
		
		// Recurring tasks must not carry an argument and send "-" instead. A non-null argument
		// returns false without contacting the server and without touching cmdError.
		if( iRepeatMode != TIM_ONCE ) {
			if( taskArg != null ) return false;
			taskArg = "-";
		}
	
		cmdError = null;
		try {
			if( (bStat = aConn.LDF_CreateTask( taskName, userName, taskArg )) == false ) {
				cmdError = aConn.getErrorInfo();
			}
		} catch( Exception e ) { setConnectionError(); }
		return bStat;		
	}		
	
	public boolean deleteTask( LxmpConnection aConn ) {
		return statusTask( aConn, "delete" );
	}
	
	/**
	 * Returns null on success, otherwise a message. It sends the literal task name "#<empty>#"
	 * with the "deleteUser" command for the given user.
	 */
	public static String deleteUser( LxmpConnection aConn, String aUser ) {
		String sError = null;
			
		try {
			if( aConn.LDF_StatusTask("#<empty>#", aUser, "deleteUser") == false ) {
				sError = getError( aConn.getErrorInfo() );
			}
		} catch( Exception e ) { sError = "server connection failure"; }		
		return sError;
	}
	
	public boolean disableTask( LxmpConnection aConn ) {
	
		// One-shot tasks cannot be disabled. This records "command not allowed" without contacting
		// the server.
		if( iRepeatMode == TIM_ONCE ) {
			setCmdNotAllowed();
			return false;
		}
		return statusTask( aConn, "disable" );	
	}
	
	/**
	 * Applies one key/value pair from a tokenizer. The constructor splits on '=' and
	 * readTaskDefinition on ':'. Keys starting with '#' are skipped, a value of "-" becomes an
	 * empty string, and unknown keys are ignored.
	 */
	private static void doToken( eTask aTask, StringTokenizer aDef ) {
		
		String key=null,val=null;
		
		switch( aDef.countTokens() ) {
		case 1: 
			key = aDef.nextToken();
			break;
		case 2:
			key = aDef.nextToken();
			val = aDef.nextToken().trim();
			if( val.equals("-") ) val = "";
			break;
		default: return;
		}
	
		if( key == null ) return;			
		if( key.startsWith("#") ) return;
	
		// The key is trimmed only after the '#' check, so a key with leading spaces before '#' is
		// not skipped.
		key = key.trim();
	
		if( key.equals("taskname") ) {
			aTask.taskName = val;
			int p = val.indexOf("@");
			// The short name is the text before the first '@', so "backup@srv" gives "backup".
			// When '@' is absent or first, the full name is kept.
			if( p <=0 ) aTask.taskNameShort = aTask.taskName;
			else aTask.taskNameShort = val.substring(0, p);
		} else if( key.equals("username") ) aTask.userName = val;
		else if( key.equals("service") ) aTask.service = val;
		else if( key.equals("profile") ) aTask.profile = val;
		else if( key.equals("planname") ) aTask.prePlan = val;
		else if( key.equals("next") ) aTask.nextExec = val;
		else if( key.equals("last") ) aTask.lastExec = val;
		else if( key.equals("mailfrom") ) aTask.mailFrom = val;
		else if( key.equals("mailto") ) aTask.mailTo = val;
		else if( key.equals("repeat") ) aTask.repeatMode = val;
		else if( key.equals("dayspec") ) aTask.daySpec = val;
		else if( key.equals("daytime") ) aTask.dayTime = val;
		else if( key.equals("msg") ) aTask.lastError = val;
		else if( key.equals("status") ) {
			aTask.lastStatus = val;
			// The status value must be an integer, or NumberFormatException propagates.
			aTask.iLastStatus = new Integer( aTask.lastStatus ).intValue();
		}
	}				
	
	public boolean enableTask( LxmpConnection aConn ) {
		return statusTask( aConn, "enable" );
	}
	
	/**
	 * Asks the server for the name of the task list file, then reads its lines. It returns null
	 * rather than an empty array when the read fails or throws, or when no line yields a taskname.
	 */
	public static eTask [] getAllTasks( LxmpConnection aConn ) {
		String [] lines = null;
		
		try {
			String sTemp = aConn.LDF_GetTasks();
			if( sTemp != null )
				lines = LxmpUtils.fileReadintoString( aConn, sTemp );
		} catch( Exception e ) { }
		
		if( lines == null || lines.length <= 0 ) return null;
		
		Vector aList = new Vector();
		for( int i=0; i < lines.length; i++ ) {
			eTask aTask = new eTask( lines[i] );
			// Lines whose definitions lack a taskname key are dropped.
			if( aTask.taskName != null ) aList.addElement( aTask );
		}
		if( aList.size() <= 0 ) return null;
		
		eTask [] aTasks = new eTask[aList.size()];
		for( int i=0; i < aList.size(); i++ ) {
			aTasks[i] = (eTask)aList.elementAt(i);
		}
		return aTasks;
	}
	
	/**
	 * daySpec must hold an integer, or NumberFormatException is thrown.
	 */
	public int getDayNbr() { return new Integer( daySpec ).intValue(); }
	
	public String getDaySpec() {
		
		// Hourly and one-shot tasks have no day part. For hourly tasks getDayTime shows the
		// minutes held in daySpec.
		if( iRepeatMode == TIM_HOURLY || iRepeatMode == TIM_ONCE ) return "";
		int ival = new Integer( daySpec ).intValue();
		if( iRepeatMode == TIM_WEEKLY ) {
			return getWeekDay(ival);
		} else if( iRepeatMode == TIM_MONTHLY ) {
			return "Day " + daySpec;
		} else {
			// daySpec is a bitmask of week days, bit 0 for Sunday
			int i, k;	
			String sRc = "";
			// Tests bits 0 to 6 (k = 1 to 64) and lists the days from Sunday onward. For example,
			// 34 = 32 + 2 sets bits 1 and 5 and gives "Monday, Friday". Higher bits are ignored,
			// and this branch also handles repeat mode -1.
			for( k=1,i=0; k < 128; k *= 2, i++ ) {
				if( (ival & k) == 0 ) continue;
				if( sRc.length() <= 0 ) {
					sRc = getWeekDay(i);
				} else {
					sRc += ", " + getWeekDay(i);
				}
			}
			return sRc;
		}
	}
	
	public String getDayTime() {
		
		int minutes, i;
		if( iRepeatMode == TIM_ONCE ) return "";
		if( iRepeatMode == TIM_HOURLY ) {
			// task is executed HH:MM where MM is fixed
			if( daySpec.length() == 1 ) return "0" + daySpec;
			else return daySpec;
		}
		// Splits the minutes into hours and minutes: 615 gives i = 10 and minutes = 15, which
		// becomes "10:15". Hours are not capped at 24.
		minutes = new Integer( dayTime ).intValue();
		i = minutes / 60;
		minutes -= i * 60;
		
		String sTime = "" + i;
		String sTemp = "" + minutes;
		if( sTime.length() < 2 ) sTime = "0" + sTime;
		if( sTemp.length() < 2 ) sTemp = "0" + sTemp;
		sTime = sTime + ":" + sTemp;
		return sTime;
	}
	
	/**
	 * Maps the numeric e.Code to a message, and code 16 uses the server's own text. Unparseable or
	 * unlisted codes, or an empty code-16 text, fall back to e.toString(). A null error gives "".
	 */
	public static String getError( LxmpError e ) {
		
		String sRc = "";
		if( e == null ) return "";
		int iCode = -1;
		try {
			iCode = Integer.parseInt( e.Code );
		} catch( NumberFormatException nfe ) { }
		
		switch( iCode ) {
			case 2:
				sRc = "incorrect request [mismatch in arguments]";
			break;
			case 3:
				sRc = "duplicate task definition";			
			break;
			case 5:
				sRc = "server memory error";
			break;
			case 6:
				sRc = "task not found";
			break;
			case 7:
				sRc = "open file error";
			break;
			case 8:
				sRc = "bad task data";
			break;
			case 11:
				sRc = "incomplete data received";
			break;
			case 15:
				sRc = "protocol error";
			break;
			case 16:
				sRc = e.Text;
			break;
			case 17:
				sRc = "initialization failure";
			break;
			case 19:
				sRc = "connection lost";
			break;
			case 20:
				sRc = "connection refused";
			break;
			case 21:
				sRc = "task executor inactive";	
			break;
			case 24:
				sRc = "fatal internal error";	
			break;
			case 29:
				sRc = "request refused";	
			break;
		}
		if( sRc.length() <= 0 ) sRc = e.toString(); 
		return sRc;
	}
	
	public String getError() { return getError(cmdError); }
	
	/**
	 * TSKS_DELETE and any other value give an empty string.
	 */
	public String getExecState() {
		String sRc = "";
		if( iExecState == TSKS_ENABLED ) sRc = "Enabled";
		else if( iExecState == TSKS_DISABLED ) sRc = "Disabled";
		else if( iExecState == TSKS_REMOVED ) sRc = "Stopped after error"; 
		return sRc;
	}
	
	public String getLastExec() {
		if( lastExec == null ) return "Undefined";
		return lastExec;
	}
	
	public String getLastTaskStatus() { return lastStatus; }
	
	public String getNextExec() {
		// The execution state takes precedence over the next run time reported by the server.
		if( iExecState == TSKS_DISABLED ) return "Disabled";
		if( iExecState == TSKS_REMOVED ) return "Stopped after error";		
		if( nextExec == null ) return "Undefined";
		return nextExec;
	}
	
	public String getPlanName() {
		return prePlan;
	}	
	
	public String getProfile() {
		// Returns the part before the first '@', or the whole profile when there is none.
		int p = profile.indexOf("@");
		if( p < 0 ) return profile;
		return profile.substring(0,p);
	}
	
	public String getUserID() {
		int p = userName.indexOf("@");
		if( p < 0 ) return userName;
		return userName.substring(0,p);
	}
	
	public static String getWeekDay( int iDay ) {
	
		// An out-of-range index gives "day N" instead of throwing.
		if( iDay >= 0 && iDay < sWeekDays.length ) {
			return sWeekDays[iDay];
		}
		return "day " + iDay;
	}
	
	public boolean isEnabled() { return iExecState == TSKS_ENABLED; }
	
	public boolean modifyTask( LxmpConnection aConn ) {
	
		boolean bStat = false;
		
		// One-shot tasks cannot be modified. This returns false without contacting the server and
		// leaves cmdError unchanged.
		if( iRepeatMode == TIM_ONCE ) return false;
		ArgVal = "";
		addArg( "service", service );
		addArg( "profile", profile );
		addArg( "planname", prePlan );
		addArg( "mailfrom", mailFrom );
		addArg( "repeat", repeatMode );
		addArg( "dayspec", daySpec );
		addArg( "daytime", dayTime );
		// mailto is sent only when non-empty. The custinfo path is always built from
		// LxPortal.PROFILE.
		if( mailTo != null && mailTo.length() > 0 ) addArg( "mailto", mailTo );
		addArg( "custinfo", "profiles/" + LxPortal.PROFILE + "/CustomerDetails.txt" );
		
		cmdError = null;
		try {
			if( (bStat = aConn.LDF_ModifyTask( taskName, userName, ArgVal)) == false ) {
				cmdError = aConn.getErrorInfo();
			}
		} catch( Exception e ) { setConnectionError(); }
		return bStat;
	}
	
	/**
	 * Reads "key:value" lines through doToken. A value that contains ':' yields three or more
	 * tokens and is ignored. On success, profile is split at its first ';' into profileSpec and
	 * servFile and then cleared, so "a;b.svc" gives "a" and "b.svc".
	 */
	public static eTask readTaskDefinition(LxmpConnection aConn, String fName) {
		
		eTask aTask = null; 
		
		String [] tData = null;
		try {
			tData = LxmpUtils.fileReadintoString(aConn, fName);
		} catch( Exception e ) { e.printStackTrace(); return aTask; }
		
		aTask = new eTask( "" );
		
		for( int i=0; i < tData.length; i++ ) {
			
			StringTokenizer aStr = new StringTokenizer( tData[i], ":" );
			if( aStr == null ) continue;
			if( aStr.countTokens() <=0 ) continue;
			eTask.doToken( aTask, aStr );
		}
		
		// Recomputed here because the constructor ran before any of these keys were applied.
		aTask.iRepeatMode = repeatModeToInt( aTask.repeatMode );
		
		if( aTask.profile != null ) {					
			int p = aTask.profile.indexOf(";");
			// A missing profile, or one with no ';' after its first character, makes the whole
			// result null.
			if( p > 0 ) {
				aTask.profileSpec = aTask.profile.substring( 0, p );
				aTask.servFile = aTask.profile.substring(p+1);
				aTask.profile = null;
			} else aTask = null;
		} else aTask = null;
		
		return aTask;
	}
	
	/**
	 * null gives -1, and any unrecognised string, including "once", gives TIM_ONCE.
	 */
	private static int repeatModeToInt( String sRepeatMode ) {
		
		int iRepeatMode = -1;
		
		if( sRepeatMode != null ) {			
			if( sRepeatMode.equals( "month" ) ) {
				iRepeatMode = TIM_MONTHLY;
			} else if( sRepeatMode.equals( "week" ) ) {
				iRepeatMode = TIM_WEEKLY;
			} else if( sRepeatMode.equals( "day" ) ) {
				iRepeatMode = TIM_DAILY;
			} else if( sRepeatMode.equals( "hour" ) ) {
				iRepeatMode = TIM_HOURLY;
			} else iRepeatMode = TIM_ONCE;
		}	
		return iRepeatMode;
	}
	
	private void setCmdNotAllowed() { cmdError = new LxmpError( "command not allowed" ); }
	
	private void setConnectionError() {
		cmdError = new LxmpError( "server connection failure" );
	}
		
	public void setDaySpec( String daySpec ) { this.daySpec = daySpec; }
	
	public void setDayTime( String loc ) { dayTime = loc; }	
	
	/**
	 * Trims the input and returns true only when it differs from the current value.
	 */
	public boolean setMailFrom(String newVal) {
		
		boolean bChg = false;
		newVal = newVal.trim();
		if( newVal.equals(mailFrom) == false ) {
			mailFrom = newVal;
			bChg = true;
		}
		return bChg;
	}	
	
	public boolean setMailTo(String newVal) {
		
		boolean bChg = false;
		newVal = newVal.trim();
		if( newVal.equals(mailTo) == false ) {
			mailTo = newVal;
			bChg = true;
		}
		return bChg;
	}		
	
	public void setRepeatMode( String newVal ) { 
		repeatMode = newVal;
	}
	
	/**
	 * timeData holds the repeat mode code, the day spec and the minutes of day, so it needs at
	 * least three entries. For example, {TIM_DAILY, 34, 615} on a weekly task sets "day", "34" and
	 * "615" and returns true.
	 */
	public boolean setTimeDetails( int [] timeData ) {
		
		boolean bChg = false;
		String sVal = null;
		
		if( timeData[0] != iRepeatMode ) {
			switch(timeData[0]) {
				case TIM_ONCE:
					sVal = "once";
				break;
				case TIM_HOURLY:
					sVal = "hour";
				break;
				case TIM_DAILY:
					sVal = "day";
				break;
				case TIM_WEEKLY:
					sVal = "week";
				break;
				case TIM_MONTHLY:
					sVal = "month";
				break;
			}
			
			// An unknown mode code leaves both repeat fields unchanged.
			if( sVal != null ) {
				iRepeatMode = timeData[0];
				repeatMode = sVal;
				bChg = true;
			}
		}
		
		int iTemp = new Integer( daySpec ).intValue();
		if( timeData[1] != iTemp ) {
			daySpec = "" + timeData[1];
			bChg = true;
		}
		
		// A negative time leaves dayTime as it is.
		if( timeData[2] >= 0 && timeData[2] != new Integer( dayTime ).intValue() ) {
			dayTime = "" + timeData[2];
			bChg = true;
		}
		
		return bChg;
	}
	
	/**
	 * Shared by enableTask, disableTask and deleteTask, which send the command words "enable",
	 * "disable" and "delete" for this task and user.
	 */
	private boolean statusTask( LxmpConnection aConn, String sCmd ) {
		
		boolean bStat = false;
		
		cmdError = null;
		try {
			if( (bStat = aConn.LDF_StatusTask( taskName, userName, sCmd)) == false ) {
				cmdError = aConn.getErrorInfo();
			}
		} catch( Exception e ) { setConnectionError(); }
		return bStat;
	}	
}
