/**
 * Exception whose getMessage returns just the string given to its constructor.
 */
class JHLException extends Exception{ 
  private String ErrorString=null;
  public JHLException(String thr){ 
  	ErrorString=thr;
  }
  public String getMessage(){ 
  	return(ErrorString);
  }
}
