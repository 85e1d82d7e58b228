/*
 * Builds a status record for one plan from raw text lines. The first line is a numeric state code.
 * Each later line is split at its first colon and routed by the first letter of its label into one
 * string field. The state is held twice, as a label from the PLN_ string table and as a PLN_STAT_
 * code, and only setPlanState writes both; changePlanState goes through it but undoes a change
 * that flips readiness. Step counts are worked out on demand from the parsed fields, and static
 * helpers map codes to labels and back and sort codes into active, ready or ended for callers that
 * hold only a state.
 */
import java.util.StringTokenizer;

/**
 * Each instance of this class represents the status of a plan.
 */

public class PlanStatus
{
	/**
	 * Display labels. stateToInt and stateToString map each one to and from a PLN_STAT_ code
	 * below, and stateToInt returns the first label that matches, so the labels must stay
	 * distinct.
	 */
	public static final String PLN_INACTIVE = "Inactive";
	public static final String PLN_MAINT = "Maintenance";
	public static final String PLN_ERR_MAINT = "Maintenance error";
	public static final String PLN_ERR_EXEC = "Execution error";
	public static final String PLN_ERR_FAILURE = "Execution failure";
	public static final String PLN_ERR_GENERAL = "General failure";
	public static final String PLN_ERR_XFER = "Communication error";
	public static final String PLN_EXECUTE = "Executing";
	public static final String PLN_EXEC_IGNORE = "Step ignored";
	public static final String PLN_EXEC_KILLED = "Step killed";
	public static final String PLN_EXEC_NACK = "Execution error (NACK)";
	public static final String PLN_EXEC_WAIT = "Step waiting";
	public static final String PLN_EXEC_READY = "Step ready";
	public static final String PLN_EXEC_BUSY = "Step busy";
	public static final String PLN_FINISHED = "Execution finished";
	public static final String PLN_KILLED = "Scan killed";
	public static final String PLN_BEINGKILLED = "Scan is being killed";
	public static final String PLN_RETRIEVED = "Output retrieved";

	/**
	 * State codes 1 to 18. The first raw status line is parsed into one of these, and setPlanState
	 * leaves the state fields untouched for any code outside this range.
	 */
	public static final int PLN_STAT_INACTIVE = 1;
	public static final int PLN_STAT_MAINT = 2;
	public static final int PLN_STAT_ERR_MAINT = 3;
	public static final int PLN_STAT_ERR_EXEC = 4;
	public static final int PLN_STAT_ERR_FAILURE = 5;
	public static final int PLN_STAT_ERR_GENERAL = 6;
	public static final int PLN_STAT_ERR_XFER = 7;
	public static final int PLN_STAT_EXECUTE = 8;
	public static final int PLN_STAT_EXEC_IGNORE = 9;
	public static final int PLN_STAT_EXEC_KILLED = 10;
	public static final int PLN_STAT_EXEC_NACK = 11;
	public static final int PLN_STAT_EXEC_WAIT = 12;
	public static final int PLN_STAT_EXEC_READY = 13;
	public static final int PLN_STAT_EXEC_BUSY = 14;
	public static final int PLN_STAT_FINISHED = 15;
	public static final int PLN_STAT_KILLED = 16;
	public static final int PLN_STAT_RETRIEVED = 17;
	public static final int PLN_STAT_BEINGKILLED = 18;

	/**
	 * Fallback used when the first raw line is not a number; it equals PLN_STAT_INACTIVE, so such
	 * a plan reads as Inactive.
	 */
	public static final int INT_ERROR = 1;

	private String activeStep; // the active step number.
	private String currentDateTime; // actual date and time of plan status
	private String endDateTime; // end date and time
	private String groupName;
	private String iteration;
	private String pId; //project ID
	private String planArguments;
	private String planComponent;
	private String planName;
	private String planOutput;
	private String planSequence; //sequence number, used with the plan name
	private String planState;
	/**
	 * Kept in step with planState by setPlanState, except that for the NACK state it holds
	 * PLN_STAT_EXECUTE while planState holds the NACK label.
	 */
	private int planStateAsInt;
	private String question;
	private String remainingIterations;
	private String remainingSteps;
	private String shortDescription; //short description of plan
	private String shortPlanName;
	private String shortUserProfileName;
	private String shortUserService;
	private String startDateTime; // start date and time
	/**
	 * Set to null by the constructor and filled only by a sixth token on an L line; while it is
	 * null, getStepsDone works the count out from activeStep.
	 */
	private String stepsDone;
	/**
	 * Null until an L line supplies a fifth token; while it stays null, getTotalSteps adds
	 * activeStep and remainingSteps instead.
	 */
	private String totalSteps = null;
	private String userProfile;
	private String userService;
	private String userServiceType;

	/**
	 * Constructor for the single plan.
	 * @param rawStatus raw status lines; the first one holds the state number.
	 */
	public PlanStatus(String[] rawStatus)
	{
		stepsDone = null;
		int planState;

		try
		{
			// The array must have at least one element; its number picks the state before the
			// remaining lines are dispatched.
			planState = Integer.parseInt(rawStatus[0]);
		}
		catch (NumberFormatException nfe)
		{
			planState = INT_ERROR;
		}
		setPlanState(planState);
		// Element 0 was the state, so dispatch starts at 1. A later line with the same leading
		// letter overwrites the field set by an earlier one.
		for(int i = 1; i < rawStatus.length; i++)
		   dispatchLine(rawStatus[i]);
	}
	
	public boolean canBeDeleted()
  {
	  boolean bReturn = false;
  	
	  // True only for the execution error, failure, general, transfer, finished and killed codes.
	  // Maintenance error, Output retrieved and Inactive plans are not deletable, so this set is
	  // narrower than the one isPlanReady accepts.
	  switch(planStateAsInt)
    {
      case PLN_STAT_ERR_EXEC:
      case PLN_STAT_ERR_FAILURE:
      case PLN_STAT_ERR_GENERAL:
      case PLN_STAT_ERR_XFER:
      case PLN_STAT_FINISHED:
      case PLN_STAT_KILLED:
        bReturn = true;
    }
  	
  	return bReturn;
  }

	/**
	 * Applies a new state only if readiness stays the same. Executing (8) to Step busy (14) keeps
	 * both not ready, so the change stays. Executing to Execution finished (15) makes the plan
	 * ready, so the old code is restored.
	 */
	public void changePlanState(int planState)
	{
		int oldState = planStateAsInt;
		boolean wasReady = isPlanReady();

		setPlanState(planState);
		if (isPlanReady() != wasReady)
			setPlanState(oldState);
	}

	/**
	 * Parses the data received about a plan and stores it in the corresponding
	 * fields.
	 */
	private void dispatchLine(String rawLine)
	{
		int i;
		String status = null;

		if (rawLine == null)
			return;

		rawLine.trim();
		i = rawLine.indexOf(':');
		String description = rawLine.substring(0,i);
		String attribute = rawLine.substring(i+1, rawLine.length());
		
		if (description == null || attribute == null)
			return;

		description.trim();
		attribute.trim();

		// Only the first character of the label picks the field, in either case; labels starting
		// with any other letter are ignored.
		switch(description.charAt(0))
		{
		case 'a':
		case 'A':
			planArguments = attribute;
			break;
			
		case 'd':
		case 'D':
			shortDescription = attribute;
			break;
		case 'e':
		case 'E':
			endDateTime = attribute;
			break;
		case 'g':
		case 'G':
			groupName = attribute;
			break;
		case 'i':
		case 'I':
			i = attribute.indexOf(';');
			int j = attribute.lastIndexOf(';');
			userProfile = attribute.substring(0,i);
			userService = attribute.substring(i+1, j);
			shortUserService = parseUserService(userService);
			userServiceType = attribute.substring(j+1,attribute.length());
			if (userServiceType.startsWith("User:"))
			   userProfile = userServiceType.substring(5);
		  shortUserProfileName = parseName(userProfile);
			break;
		case 'l':
		case 'L':
			int action = 0;
			// L lines carry up to six space-separated values in fixed order: active step,
			// iteration, remaining iterations, remaining steps, total steps and steps done. Tokens
			// past the sixth are ignored, and missing ones leave their fields as they were.
			StringTokenizer tokp = new StringTokenizer(attribute," ");
			while(tokp.hasMoreTokens())
			{
				status = tokp.nextToken();
				switch(action)
				{
				case 0:
				        activeStep = status;
					break;
				case 1:
				        iteration = status; //not used
					break;
				case 2:
					remainingIterations = status;
					break;
				case 3:
					remainingSteps = status;
					break;
				case 4:
					totalSteps = status;
					break;
				case 5:
					stepsDone = status;
					break;
				}
				action++;
			}
			break;
		case 'n':
		case 'N':
			// The last hyphen splits the name from its sequence number, so 'backup-db-3' gives
			// planName 'backup-db' and planSequence '3'.
			i = attribute.lastIndexOf('-');
			planName = attribute.substring(0,i);
			shortPlanName = parseName(planName);
			planSequence = attribute.substring(i+1);
			break;
		case 'c':
		case 'C':
			planComponent = attribute;
			break;
		case 'o':
		case 'O':
			planOutput = attribute;
			break;
		case 'q':
		case 'Q':
			question = attribute;
			break;
		case 's':
		case 'S':
			startDateTime = attribute;
			break;
		case 'p':
		case 'P':
			pId = attribute;
			break;
		case 't':
		case 'T':
			currentDateTime = attribute;
			break;
		}
	}

	public String getGroupName()
	{
		return groupName;
	}

	public String getPID()
	{
		return pId;
	}

	public String getPlanArguments()
	{
		return planArguments;
	}

	public String getPlanComponent()
	{
		return planComponent;
	}

	public String getPlanName()
	{
		return planName;
	}

	public String getPlanOutput()
	{
		return planOutput;
	}

	

	public String getPlanSequence()
	{
		return planSequence;
	}

	public int getPlanStat()
	{
		return planStateAsInt;
	}

	public String getPlanState()
	{
		return planState;
	}

	public String getQuestion()
	{
		return question;
	}

	public String getShortDescription()
	{
		return shortDescription;
	}

	public String getShortPlanName()
	{
		return shortPlanName;
	}

	

	public String getShortUserProfileName()
	{
		return shortUserProfileName;
	}

	public String getShortUserService()
	{
		return shortUserService;
	}

	

	/*
	 * Calculates the number of plan steps done
	 */
	public int getStepsDone()
	{
		int result;

		// An explicit steps-done token takes precedence; otherwise the count is worked out from
		// the active step.
		if (stepsDone != null)
		  result = new Integer(stepsDone).intValue();
		else {
      
		  // activeStep must hold a number here. The active step is not yet done, so one is taken
		  // off: active step 4 gives 3, and 0 stays 0.
		  result = new Integer(activeStep).intValue();

			if (result > 0)
			  result--;

			// A plan at Step ready with no iterations left counts its active step as done, so
			// active step 4 gives 4. remainingIterations is parsed only in that state, because the
			// && stops the test before it otherwise.
			if ((planStateAsInt == PlanStatus.PLN_STAT_EXEC_READY) &&
			  (new Integer(remainingIterations).intValue() == 0))
			  result++;
		}
		return result;
	}

	

	public String[] getTimeArray()
	{
		// The order is start, current, end; an entry is null if its S, T or E line never arrived.
		String[] time = 
      {
        startDateTime, 
        currentDateTime,
        endDateTime
      };
		return time;
	}


	/*
	 * Calculates the number of total steps for this plan.
	 * @return totalSteps.
	 */
	public int getTotalSteps()
	{
    int result; 
    
		// With no total-steps token, the total is the active step plus the remaining steps, so 3
		// and 5 give 8; both fields must then be numeric.
		if (totalSteps != null)
		  result = new Integer(totalSteps).intValue();
		else
	  	result = (new Integer(activeStep)).intValue() + (new Integer(remainingSteps)).intValue();
  	return result;
	}

	

	/**
	 * @return Returns the userProfile.
	 */
	public String getUserProfile()
	{
		return userProfile;
	}

	

	/**
	 * @return Returns the userService.
	 */
	public String getUserService()
	{
		return userService;
	}

	/**
	 * @return Returns the userServiceType.
	 */
	public String getUserServiceType()
	{
		return userServiceType;
	}

	

	

	

	

	/**
	 * Checks whether the plan is actively executing (isRunning)...
	 */
	public static boolean isPlanActive(int planState)
	{
		boolean result = false;

		// Any code not listed counts as active. That includes Maintenance, the Step states, Scan
		// is being killed, and codes outside 1 to 18, such as the -1 that stateToInt returns for
		// an unknown label.
		switch(planState)
		{
		case PlanStatus.PLN_STAT_INACTIVE:
		case PlanStatus.PLN_STAT_ERR_MAINT:
		case PlanStatus.PLN_STAT_ERR_EXEC:
		case PlanStatus.PLN_STAT_ERR_FAILURE:
		case PlanStatus.PLN_STAT_ERR_GENERAL:
		case PlanStatus.PLN_STAT_ERR_XFER:
		case PlanStatus.PLN_STAT_FINISHED:
		case PlanStatus.PLN_STAT_KILLED:
		case PlanStatus.PLN_STAT_RETRIEVED:
			result = false;
			break;
		default:
			result=true;
			break;
		}
		return result;
	}

	/**
	 * Checks whether the plan is ready...
	 */
	public static boolean isPlanReady(String planState)
	{
	  // An unknown label becomes -1 and so is not ready.
	  return isPlanReady (stateToInt(planState));
  }
  
  public boolean isPlanReady()
  {
    return isPlanReady(planStateAsInt);
  }
	
	public static boolean isPlanReady(int planState)
	{
		boolean result = false;
		
    // Each test assigns result, so the chain stops at the first true match, and result is false if
    // none match. Ready means finished, killed, retrieved, any error state, or maintenance.
    if ((result = (planState == PlanStatus.PLN_STAT_FINISHED)))
      ;
    else if ((result = (planState == PlanStatus.PLN_STAT_KILLED)))
      ;
    else if ((result = (planState == PlanStatus.PLN_STAT_RETRIEVED)))
      ;
    else if ((result = (planState == PlanStatus.PLN_STAT_ERR_EXEC)))
      ;
    else if ((result = (planState == PlanStatus.PLN_STAT_ERR_FAILURE)))
      ;
    else if ((result = (planState == PlanStatus.PLN_STAT_ERR_GENERAL)))
      ;
    else if ((result = (planState == PlanStatus.PLN_STAT_ERR_XFER)))
      ;
    else if ((result = (planState == PlanStatus.PLN_STAT_ERR_MAINT)))
      ;
    else if ((result = (planState == PlanStatus.PLN_STAT_MAINT)))
      ;
    return result;
  } 

	/*
	 Profiles and services names can come with '@some subfield', we do not want this.
	 */
	public String parseName(String s)
	{
		String result = "";
		int pos;

		if (s != null)
		{
			// Cuts at the first '@' only when it is past index 0, so 'ann@host ' gives 'ann' but
			// '@x' is kept whole. A null input gives an empty string rather than null.
			pos = s.indexOf("@");
			if (pos > 0)
				s = s.substring(0,pos);
			s = s.trim();
			result = s;
		}
		return result;
	}

	private String parseUserService(String s)
	{
		int pos;
		String result = null; 

		if (s != null)
		{
			// Keeps the text after the last '- ' as the short service name. With no such
			// separator, or with it at index 0, the result is null, unlike parseName.
			pos = s.lastIndexOf("- ");
			if (pos > 0)
				result = s.substring(pos+2).trim();
		}
		return result;
	}

	private void setPlanState(int planState)
	{
		// A code that matches no case leaves both fields as they were.
		switch(planState)
		{
		case PlanStatus.PLN_STAT_ERR_EXEC:
			this.planState = PlanStatus.PLN_ERR_EXEC;
			this.planStateAsInt = PlanStatus.PLN_STAT_ERR_EXEC;
			break;
		case PlanStatus.PLN_STAT_ERR_FAILURE:
			this.planState = PlanStatus.PLN_ERR_FAILURE;
			this.planStateAsInt = PlanStatus.PLN_STAT_ERR_FAILURE;
			break;
		case PlanStatus.PLN_STAT_ERR_GENERAL:
			this.planState = PlanStatus.PLN_ERR_GENERAL;
			this.planStateAsInt = PlanStatus.PLN_STAT_ERR_GENERAL;
			break;
		case PlanStatus.PLN_STAT_ERR_MAINT:
			this.planState = PlanStatus.PLN_ERR_MAINT;
			this.planStateAsInt = PlanStatus.PLN_STAT_ERR_MAINT;
			break;
		case PlanStatus.PLN_STAT_ERR_XFER:
			this.planState = PlanStatus.PLN_ERR_XFER;
			this.planStateAsInt = PlanStatus.PLN_STAT_ERR_XFER;
			break;
		case PlanStatus.PLN_STAT_EXECUTE:
			this.planState = PlanStatus.PLN_EXECUTE;
			this.planStateAsInt = PlanStatus.PLN_STAT_EXECUTE;
			break;
		case PlanStatus.PLN_STAT_EXEC_IGNORE:
			this.planState = PlanStatus.PLN_EXEC_IGNORE;
			this.planStateAsInt = PlanStatus.PLN_STAT_EXEC_IGNORE;
			break;
		case PlanStatus.PLN_STAT_EXEC_KILLED:
			this.planState = PlanStatus.PLN_EXEC_KILLED;
			this.planStateAsInt = PlanStatus.PLN_STAT_EXEC_KILLED;
			break;
		case PlanStatus.PLN_STAT_EXEC_NACK:
			this.planState = PlanStatus.PLN_EXEC_NACK;
			// NACK keeps its own label but is stored as Executing, so getPlanStat, canBeDeleted,
			// isPlanReady and changePlanState treat it as Executing.
			this.planStateAsInt = PlanStatus.PLN_STAT_EXECUTE;
			break;
		case PlanStatus.PLN_STAT_EXEC_WAIT:
			this.planState = PlanStatus.PLN_EXEC_WAIT;
			this.planStateAsInt = PlanStatus.PLN_STAT_EXEC_WAIT;
			break;
		case PlanStatus.PLN_STAT_EXEC_READY:
			this.planState = PlanStatus.PLN_EXEC_READY;
			this.planStateAsInt = PlanStatus.PLN_STAT_EXEC_READY;
			break;
		case PlanStatus.PLN_STAT_EXEC_BUSY:
			this.planState = PlanStatus.PLN_EXEC_BUSY;
			this.planStateAsInt = PlanStatus.PLN_STAT_EXEC_BUSY;
			break;
		case PlanStatus.PLN_STAT_FINISHED:
			this.planState = PlanStatus.PLN_FINISHED;
			this.planStateAsInt = PlanStatus.PLN_STAT_FINISHED;
			break;
		case PlanStatus.PLN_STAT_KILLED:
			this.planState = PlanStatus.PLN_KILLED;
			this.planStateAsInt = PlanStatus.PLN_STAT_KILLED;
			break;
		case PlanStatus.PLN_STAT_BEINGKILLED:
			this.planState = PlanStatus.PLN_BEINGKILLED;
			this.planStateAsInt = PlanStatus.PLN_STAT_BEINGKILLED;
			break;
		case PlanStatus.PLN_STAT_RETRIEVED:
			this.planState = PlanStatus.PLN_RETRIEVED;
			this.planStateAsInt = PlanStatus.PLN_STAT_RETRIEVED;
			break;
		case PlanStatus.PLN_STAT_INACTIVE:
			this.planState = PlanStatus.PLN_INACTIVE;
			this.planStateAsInt = PlanStatus.PLN_STAT_INACTIVE;
			break;
		case PlanStatus.PLN_STAT_MAINT:
			this.planState = PlanStatus.PLN_MAINT;
			this.planStateAsInt = PlanStatus.PLN_STAT_MAINT;
			break;
		}
	}

	public static int stateToInt(String state)
	{
	  int result;
	  
		// state must not be null. A label that matches no constant gives -1, which whichActions
		// maps to 0 and isPlanActive counts as active.
		if (state.equals(PLN_INACTIVE))
			result = 1;
		else if (state.equals(PLN_MAINT))
			result = 2;
		else if (state.equals(PLN_ERR_MAINT))
			result = 3;
		else if (state.equals(PLN_ERR_EXEC))
			result = 4;
		else if (state.equals(PLN_ERR_FAILURE))
			result = 5;
		else if (state.equals(PLN_ERR_GENERAL))
			result = 6;
		else if (state.equals(PLN_ERR_XFER))
			result = 7;
		else if (state.equals(PLN_EXECUTE))
			result = 8;
		else if (state.equals(PLN_EXEC_IGNORE))
			result = 9;
		else if (state.equals(PLN_EXEC_KILLED))
			result = 10;
		else if (state.equals(PLN_EXEC_NACK))
			result = 11;
		else if (state.equals(PLN_EXEC_WAIT))
			result = 12;
		else if (state.equals(PLN_EXEC_READY))
			result = 13;
		else if (state.equals(PLN_EXEC_BUSY))
			result = 14;
		else if (state.equals(PLN_FINISHED))
			result = 15;
		else if (state.equals(PLN_KILLED))
			result = 16;
		else if (state.equals(PLN_RETRIEVED))
			result = 17;
		else if (state.equals(PLN_BEINGKILLED))
			result = 18;
		else
      result = -1;
    return result;
	}
	
	public static String stateToString(int state)
	{
		// Codes outside 1 to 18 return null.
		String result = null;

		switch(state)
		{
		case PLN_STAT_INACTIVE:
			result = PLN_INACTIVE;
			break;
		case PLN_STAT_MAINT:
			result = PLN_MAINT;
			break;
		case PLN_STAT_ERR_MAINT:
			result = PLN_ERR_MAINT;
			break;
		case PLN_STAT_ERR_EXEC:
			result = PLN_ERR_EXEC;
			break;
		case PLN_STAT_ERR_FAILURE:
			result = PLN_ERR_FAILURE;
			break;
		case PLN_STAT_ERR_GENERAL:
			result = PLN_ERR_GENERAL;
			break;
		case PLN_STAT_ERR_XFER:
			result = PLN_ERR_XFER;
			break;
		case PLN_STAT_EXECUTE:
			result = PLN_EXECUTE;
			break;
		case PLN_STAT_EXEC_IGNORE:
			result = PLN_EXEC_IGNORE;
			break;
		case PLN_STAT_EXEC_KILLED:
			result = PLN_EXEC_KILLED;
			break;
		case PLN_STAT_EXEC_NACK:
			result = PLN_EXEC_NACK;
			break;
		case PLN_STAT_EXEC_WAIT:
			result = PLN_EXEC_WAIT;
			break;
		case PLN_STAT_EXEC_READY:
			result = PLN_EXEC_READY;
			break;
		case PLN_STAT_EXEC_BUSY:
			result = PLN_EXEC_BUSY;
			break;
		case PLN_STAT_FINISHED:
			result = PLN_FINISHED;
			break;
		case PLN_STAT_KILLED:
			result = PLN_KILLED;
			break;
		case PLN_STAT_RETRIEVED:
			result = PLN_RETRIEVED;
			break;
		case PLN_STAT_BEINGKILLED:
			result = PLN_BEINGKILLED;
			break;
		}
		return result;
	}

	public String toString()
	{
		String sep = ";";
		// The service and its type are joined with no separator, and null fields appear as the
		// text 'null'.
		String s = new String (planName + sep + planState + sep + userProfile + sep + userService + userServiceType);

		return s;
	}

	/**
	 * Returns flags telling which actions are enabled for a plan:
	 * 1 -> the plan has ended (errors, finished or killed)
	 * 2 -> the plan is executing a step
	 * 0 -> otherwise
	 * @param planState - the state of a plan to be analized.
	 * @return flags variable.
	 */
	public static int whichActions(String planState)
	{
	  return whichActions(stateToInt(planState));
  }

	public static int whichActions(int planState)
	{
	  int result;

		// 1 for the error, finished and killed codes, the same set canBeDeleted accepts. 2 for
		// Executing and every Step state, NACK included. 0 for the rest, such as Inactive,
		// Maintenance, Output retrieved, Scan is being killed or an unknown label.
		switch(planState)
		{
		case PlanStatus.PLN_STAT_ERR_EXEC:
		case PlanStatus.PLN_STAT_ERR_FAILURE:
		case PlanStatus.PLN_STAT_ERR_GENERAL:
		case PlanStatus.PLN_STAT_ERR_XFER:
		case PlanStatus.PLN_STAT_FINISHED:
		case PlanStatus.PLN_STAT_KILLED:
		        result = 1;
			break;

		case PlanStatus.PLN_STAT_EXECUTE:
		case PlanStatus.PLN_STAT_EXEC_IGNORE:
		case PlanStatus.PLN_STAT_EXEC_KILLED:
		case PlanStatus.PLN_STAT_EXEC_NACK:
		case PlanStatus.PLN_STAT_EXEC_WAIT:
		case PlanStatus.PLN_STAT_EXEC_READY:
		case PlanStatus.PLN_STAT_EXEC_BUSY:
		        result = 2;
			break;
		default:
		        result = 0;
			break;
		}
		return result;
	}
}
