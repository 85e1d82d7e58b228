/**
 * Exception whose message is the constructor's string, or a fixed default text when that string is
 * null.
 */
class LxmpException extends Exception{ 
  private String ErrorString=null;
  public LxmpException(String thr){ 
  	ErrorString=thr;
  }
  public String getMessage(){ 
    	if(ErrorString!=null){
  		    return(ErrorString);
    	}
    	return("undefined LXMP exception");
  }
}
