/**
 * Holds a shared static debug flag that setDebug switches on or off.
 */
public class LsPars {

  protected static boolean DEBUG_MODE = false;

  public static void setDebug(boolean debug) {
	  DEBUG_MODE = debug;
  }
  }
