/*
 * Holds the profile and connection settings for a new connection, along with its question and
 * event lists. Most members just store or return fields. getProfileParams parses the profile value
 * into name/value pairs on its first call and keeps the result in aParams.
 */
import java.util.StringTokenizer;
import java.util.Vector;

/** 
*   Data for new connection
*/
public class ConnectionData {
	private  boolean
		bConnData;

	private String
		connection_type,
		profile_name,
		profile_interface,
		profile_value,
        template;	

	private Vector
		events,
		questions;
	private String[][]
		aParams;

	public ConnectionData(
						String profileName , 
		
						String profileInterface ,
						String profileValue , 
						String profileTemplate , 
						String connectionType , 
						Vector profileQuestions , 
						Vector profileEvents ,
						boolean connData){
		profile_name = profileName;
		profile_interface = profileInterface; 
		profile_value = profileValue;
		template = profileTemplate;	
		connection_type = connectionType;
		questions = profileQuestions; 
		events = profileEvents;
		aParams = null; 
		bConnData = connData; // if this is connection data
	}

	public ConnectionData(){
	}

	public Vector getEventVector(){
		return events;
	}

	public Events[] getEventsArray(){
		Events[]
			events1;
		// events must not be null, and only the full constructor sets it; after the no-arg
		// constructor this throws a NullPointerException.
		events1 = new Events[events.size()];
		for (int i=0;i<events.size();i++){
			events1[i] = (Events)events.elementAt(i);
		}
		return events1;			
	}

	public String getProfileName(){
		return profile_name;
	}

	public String[][] getProfileParams(){
		// When parsing finds no pairs, aParams stays null, so this returns null and parses again
		// on the next call.
		if (aParams == null){
			splitProfileValue();
		}		
		return aParams;
	}

	public Vector getQuestion(){
		return questions;
	}

	public Question[] getQuestions(){
		Question[]
			q;
		q = new Question[questions.size()];
		for (int i=0;i<questions.size();i++){
			q[i] = (Question)questions.elementAt(i);
		}
		return q;
	}

	public boolean isConnectionData(){
		return bConnData;
	}

	public void setConnection(String connectionType){
		connection_type = connectionType;
	}

	public void setInterface(String interfaceType){
		profile_interface = interfaceType;
	}

	public void setProfileName(String profileName){
		profile_name = profileName;
	}

	public void setProfilevalue(String profileValue){
		profile_value = profileValue;
	}

	public void setTemplate(String profileTemplate){
		template = profileTemplate;
	}

	/**
	* private method -> splits the profile value into name / value pairs
	*/
	private void splitProfileValue(){  
		if (profile_value == null || profile_value.length() <= 0){
			return;
		}
		StringTokenizer
			stk;		
		String 
			str;		
		Vector
			parameterVector;
		int
			len,
			index;
		String[]
			aPar; 
			
		// The delimiter string is treated as a set of characters, so tokens break at every double
		// quote or semicolon: "a=1";"b=2" yields a=1 and b=2.
		stk = new StringTokenizer(profile_value, "\";\"");
		len = stk.countTokens();
		int i = 0;		
		parameterVector = new Vector();		
		while (i < len){
			str = stk.nextToken();
			if (str.startsWith("\""))str = str.substring(1);
			if (str.endsWith("\"")) str = str.substring(0,str.length()-1);
			// Splits at the first equals sign, so k=a=b gives k and a=b; tokens with no equals
			// sign, or that start with one, are dropped.
			index = str.indexOf("=");
			if (index > 0){
				aPar = new String[2];
				aPar[1] = str.substring(index+1);
				aPar[0] = str.substring(0,index);
				parameterVector.addElement(aPar);
			}
			i++;
		}
		len = parameterVector.size();
		if (len > 0){
			aParams = new String[len][2];
		} else {
			return;
		}		
		for (int j=0;j<len;j++){
			aPar = (String[])parameterVector.elementAt(j);	
			aParams[j][0] = aPar[0];
			aParams[j][1] = aPar[1];
		}		
	}

	public String toString(){
		StringBuffer
			sb;
		// Fields are joined without separators, null fields appear as null, and events are not
		// included.
		sb = new StringBuffer();
		sb.append(profile_name).
		append(profile_interface).
		append(profile_value).
		append(template).
		append(connection_type).
		append(questions);	
		return sb.toString();
	}	
}
