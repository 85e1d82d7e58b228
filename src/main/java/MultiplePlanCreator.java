/*
 * Assembles a new plan from the lines of other plans through a PlanWriter, then saves it under the
 * user's plan name via Plan. Callers add question lines with addQuestionVector or copy another
 * plan's lines with appendData, and finally call getPlan to build and save the Plan. Errors from
 * these steps are recorded rather than thrown, a later one replacing an earlier one, and getPlan
 * throws an MPCException with the recorded text before doing anything else.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MultiplePlanCreator
{
	private String error;
	private PlanWriter planWriter;
	private PlanReader planReader;
	private LxmpConnection lxmpNetConn;
	private int planLines;
	private String[] planLinesArray;
	private String custPlanName;
	private int num_planlines;


	public MultiplePlanCreator( String userPlanName, LxmpConnection lxmpNetConn )
	{
		custPlanName = userPlanName;
		this.lxmpNetConn = lxmpNetConn;
		planWriter = new PlanWriter();
		num_planlines = 0;
	}



	/**
	 * Writes one line per plan name in the vector, with the name plus ".xml" as its first field
	 * and fixed values for most of the rest.
	 */
	public void addQuestionVector( String query, Vector planVect )
	{
		try
		{
			Enumeration list = planVect.elements();
			while ( list.hasMoreElements() )
			{
				String planName = (String)list.nextElement();
				planWriter.writeLine( planName + ".xml", planName, query, "1", "0", "0", "$", "+300", "" );
			}
		}
		catch ( IOException e )
		{
			error = e.getMessage();
		}
	}



	/**
	 * Fields 2 and 6 of each copied line are overwritten with the given output port and variable;
	 * field 8 is passed on only when the line has it.
	 */
	public void appendData( String planName, String outPortName, String outVarName )
	{
		planLines = 0;
		try
		{
			char[] planData = Plan.getPlanData( planName, lxmpNetConn );
			planReader = new PlanReader( planData );
			planLines = planReader.getCount();
			for ( int i = 0; i < planLines; i++ )
			{
				planLinesArray = planReader.readLine( i );
				planLinesArray[2] = outPortName;
				planLinesArray[6] = outVarName;
				String execList = "";
				if ( planLinesArray.length > 8 )
					execList = planLinesArray[8];
				planWriter.insertLine( planLinesArray[0], planLinesArray[1], planLinesArray[2], planLinesArray[3], planLinesArray[4], planLinesArray[5], planLinesArray[6], planLinesArray[7],
				                       execList, num_planlines );
				// num_planlines keeps counting across calls, so each appended plan's lines go in
				// after those of earlier appendData calls.
				num_planlines++;
			}
			planWriter.save();
		}
		catch ( JHLException e )
		{
			error = checkJHLMesg(e.getMessage());
		}
		catch ( IOException e )
		{
			error = e.getMessage();
		}
	}



	/**
	 * Turns "plan in wrong state" into an already-existing message, and drops the text before
	 * "unable to connect to" when that phrase is present but not at the very start.
	 */
	private String checkJHLMesg( String jhlMesg )
	{
		if ( jhlMesg.startsWith( "plan in wrong state" ) )
		{
			return "Scan " + custPlanName + " already existing.";
		}
		else
		{
			int pos = jhlMesg.indexOf( "unable to connect to" );
			if ( pos > 0 )
				return "Scan " + custPlanName + ": " + jhlMesg.substring( pos );
			else
				return "Scan " + custPlanName + ": " + jhlMesg;
		}
	}



	public void clearLxmpConnection()
	{
		lxmpNetConn = null;
	}



	public Plan getPlan( String Grp ) throws MPCException
	{
		Plan tempPlan = null;
		if ( error != null )
			throw new MPCException( error );
		try
		{
			char[] planData = planWriter.getPlanData();
			tempPlan = new Plan( 0, custPlanName, lxmpNetConn, Grp );
			tempPlan.setPlanData( planData );
			tempPlan.savePlan();
		}
		catch ( JHLException e )
		{
			error = checkJHLMesg(e.getMessage());
			throw new MPCException( error );
		}
		if ( tempPlan == null )
			throw new MPCException( error );
		return tempPlan;
	}



	public void setPlanData( Vector fileBuff )
	{
		planReader = new PlanReader( fileBuff );
		planLines = planReader.getCount();
	}


}
