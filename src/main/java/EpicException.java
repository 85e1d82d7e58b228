/*
 *  This class used for user exception
 */
class EpicException extends Exception
{
    private String ErrorString = null;

    /*
     *  Constructor
     */
    public EpicException(String s){
    	super();
    	ErrorString=s;
    }
    /**
     * Returns the text given to the constructor, or a fixed fallback when it was null; super() set
     * no message of its own.
     */
    public String getMessage(){
    	if (ErrorString != null) {
    	   return ErrorString;
    	} else {	    	
	       return "undefined EPIC exception";
    	}
    }	
  }
