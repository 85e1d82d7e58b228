/**
 *  Applet reporting details of the Java virtual machine and runtime.
 *
 */
public class jvm extends java.applet.Applet {
   private java.lang.String sDescr     = "???";
   private java.lang.String sVersion;

   private int         iBuildIncrement;
   private boolean         is1dot2     = true;
   private java.lang.String jreVersion;
   private java.lang.String clsVersion;

   private boolean         bPlugIn;


  
  	/**
  	 * Reads the version and name of the running virtual machine.
  	 *
  	 */
   public jvm() {
      java.lang.String JViewClassName = null;
      
      bPlugIn = true; // assume plugin and then override
      
      if (JViewClassName != null) {
         bPlugIn = false;
         int iMajorVersion = new Integer( GetPropertyOfVM( "MajorVersion" )).intValue();
         int iMinorVersion = new Integer( GetPropertyOfVM( "MinorVersion" )).intValue();
         iBuildIncrement   = new Integer( GetPropertyOfVM( "BuildIncrement" )).intValue();
         int iBuild        = new Integer( GetPropertyOfVM( "BuildNumber" )).intValue();
         sDescr         = GetPropertyOfVM( "Description" );
         sVersion       = new StringBuffer().append(iMajorVersion).append(".").append(iMinorVersion).
                           append(".").append(iBuild).append(".").append(iBuildIncrement).toString();
      } else {
         sVersion = readProperty( "java.vm.version" );
         sDescr   = readProperty( "java.vm.name" );
      }
   }

   /**
    * Placeholder lookup of a VM property; always returns "0".
    * 
    */
   private java.lang.String GetPropertyOfVM(java.lang.String sProp) {
      return "0";
   }
   
   /**
   * Checks whether the  iReqIncrement passed matches with the increment of the build.
   * It uses the <a href ="jvm.html#iBuildIncrement">iBuildIncrement</a>
   * @return boolean true is matched, false if not matched
   */
   public boolean checkBuild(int iReqIncrement) {
      // True only for a non-plugin VM whose build increment is at least iReqIncrement, e.g.
      // increment 5 passes a request of 3 or 5 but not 6.
      boolean bOK = false;
      if (!bPlugIn) {
         if (iBuildIncrement >= iReqIncrement) bOK = true;
      }
      return bOK;
   }

   /**
   * Check for given file/resource in the class location 
   * @param sTarget File/ Resource to check for
   * @param sPlugin text whose presence in the resource location gives an empty result
   * @return the resource location, "" if it contains sPlugin, "OK" if the resource is
   *         missing but the runtime is 1.2 or later, otherwise an error text
   */
   public java.lang.String checkLocationFor(java.lang.String sTarget, java.lang.String sPlugin) {
      java.lang.String sResult = new StringBuffer().append(sTarget).append(" not found").toString();
      java.net.URL url = getClass().getResource(sTarget);
      if (url != null) {
         sResult = url.getFile();
         if (sResult == null) {
            sResult = new StringBuffer().append("no file for ").append(sTarget).toString();
         } else {
            // A match at index 0 does not count; only an occurrence after the first character
            // blanks the result.
            if (sResult.indexOf(sPlugin) > 0) sResult = "";
         }
      } else {
         // A missing resource is reported as OK on a 1.2 or later runtime, otherwise the "not
         // found" text is kept.
         if (testJRE()) {
            sResult = "OK";
         }  
      }
      return sResult;
   }

   /**
   * Loads the named class.
   * @param className Name of the class to load
   * @return the loaded class
   */
   static Class classForName( java.lang.String className )
   {
      try
      {
         return Class.forName( className );
      }
      catch( ClassNotFoundException cnfe )
      {
         // Rethrown as an Error so callers need not handle a checked exception.
         throw new NoClassDefFoundError( cnfe.getMessage() );
      }
   }
   
   /**
    * @return  Jvm version along with Description/Name
    */
	public java.lang.String[] getJavaDetails() {
		java.lang.String[] results = new java.lang.String[4];
		// Refreshes the runtime values first; slots are VM version, VM name, java.version,
		// java.class.version.
		getJreDetails();
		results[0] = sVersion;
		results[1] = sDescr;
		results[2] = jreVersion;
		results[3] = clsVersion;
		return results;
	}
	
	/**
	 * Extracts the details regarding the Java Runtime Environment running currently.
	 *
	 */
	private void getJreDetails() {
		jreVersion = readProperty("java.version");
		clsVersion = readProperty("java.class.version");
	}
	
	public java.lang.String getJreVersion() {
		getJreDetails(); // in case not already set up
		java.lang.String result = jreVersion;
		if (result == null) result = "???";
		// Result looks like "1.8.0 [52.0]"; a null java.version shows as "???", a null class
		// version drops the bracket.
		if (clsVersion != null) result = new StringBuffer().append(result).append(" [").append(clsVersion).append("]").toString();
		return result;
	}

   /**
    * Returns the version and the description of the java virtual machine.
    * @return JVM details
    */
   public java.lang.String getVersionDetails() {
      return new StringBuffer().append(sVersion).append(" [").append(sDescr).append("]").toString();
   }
   
   /**
   * Used to check if the plugin is available
   * @return boolean true if available, false otherwise
   */
   public boolean hasPlugin() { return bPlugIn; }

   /**
   * Used to find if the plugin is supported
   * @return boolean true if the plugin is supported
   */
   public boolean isPluginSupported() { return true; }

   /**
    * Used to read the property value for a particular arguement
    * @param sProperty - Property to rerieve on
    * @return the value of the property
    */
   private java.lang.String readProperty(java.lang.String sProperty) {
      java.lang.String sValue = "???";
      try {
         // A missing property gives null, not "???"; "???" survives only when the lookup throws,
         // e.g. a SecurityException in a restricted applet.
         sValue = System.getProperty(sProperty);
      } catch (java.lang.Exception err) {}
      return sValue;
   }

   /**
    * Tests whether the runtime offers Class.getProtectionDomain (Java 1.2 or later).
    * @return true if the method exists, false otherwise
    * 
    */
   public boolean testJRE() {
      try
      {
        // Pre-1.2 runtimes lack this method and throw NoSuchMethodException. is1dot2 is only ever
        // cleared, so once false it stays false for this instance.
        if( classForName( "java.lang.Class" ).getMethod( "getProtectionDomain", null ) == null )
           is1dot2 = false;
      }
      catch( java.lang.NoSuchMethodException nsme )
      {
         is1dot2 = false;
      }
      return is1dot2;
   }
}
