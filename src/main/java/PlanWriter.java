/*
 * Builds colon-separated plan records and appends them as newline-terminated text to one in-memory
 * character buffer. writeLine puts a record straight into the buffer. insertLine queues records
 * instead, and save or deleteLine write the queue in insertion order and then empty it. The buffer
 * is never cleared, so getPlanData returns everything written so far.
 */
import java.io.CharArrayWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps a vector of plan entries (one line per plan) and writes them
 * into a character buffer.
 */
class PlanWriter 
{	
 	/**
 	 * Holds lines not yet written; emptied after each flush.
 	 */
 	private Vector planEntries = new Vector();
 	private CharArrayWriter planwriter = new CharArrayWriter();
 	
 	void deleteLine()
 	  throws java.io.IOException
 	{
 	  // Removes the most recently inserted line; on an empty queue the index is -1 and
 	  // removeElementAt throws.
 	  deleteLine(planEntries.size() - 1);
 	}
 
 	void deleteLine(int index)
 	  throws java.io.IOException
  {
  	// Drops one pending line and then flushes the rest: with three queued lines and index 0, lines
  	// two and three are written and the queue ends empty.
  	planEntries.removeElementAt(index);
  	StringBuffer sb = new StringBuffer();
  	Enumeration entries = planEntries.elements();
 	  
  	while (entries.hasMoreElements())
    {
      String line = (String)entries.nextElement();
      sb.append(line).append("\n");
    }
    planwriter.write(sb.toString());
    planEntries.removeAllElements();
  }

	char[] getPlanData()
	{
	  // Returns a copy of all characters written so far.
	  return planwriter.toCharArray();
  } 
	void insertLine (
		String planId,
		String planName,
		String user,
		String clientId,
		String planStatus,
		String startTime,
		String now,
		String endTime,
		String args, 
		int sequence)
	{
	  StringBuffer sb = new StringBuffer();
	  String username;
	  
    // A null user is written as "$", so the record still has all nine fields.
    if (user == null)
      username = "$";
    else
      username = user;
 
    // Joins nine fields with ":"; sequence is not part of the record.
    sb.append(planId).append(":").append(planName).append(":").append(username).append(":");
    sb.append(clientId).append(":").append(planStatus).append(":").append(startTime).append(":");
    sb.append(now).append(":").append(endTime).append(":").append(args);
    planEntries.addElement(sb.toString());
  }
	
	public void save()
	  throws java.io.IOException
	{
    StringBuffer sb = new StringBuffer();
	  Enumeration entries = planEntries.elements();
    
	  while (entries.hasMoreElements())
      sb.append((String)entries.nextElement()).append("\n").toString();
	  planwriter.write(sb.toString());
    planEntries.removeAllElements();
  }
  
  void writeLine (
    String planId,
    String planName,
    String user,
    String clientId,
    String planStatus,
    String startTime,
    String now,
    String endTime,
    String args)  
    throws java.io.IOException
  {
    StringBuffer sb = new StringBuffer();
    String username;
    
    if (user == null)
      username = "$";
    else
      username = user;
 
    sb.append(planId).append(":").append(planName).append(":").append(username).append(":").append(clientId);
    sb.append(":").append(planStatus).append(":").append(startTime).append(":").append(now).append(":");
    sb.append(endTime).append(":").append(args);    
    // Writes immediately, without touching the queue.
    planwriter.write(sb.append("\n").toString());
  }
}
