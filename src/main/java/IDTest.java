import java.awt.Container;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class IDTest extends eApplet
{
  private JSObject window;      // JavaScript interface
  private URL redirectURL;
  private URL url;              // Codebase

  // Default client jar files; replaced by the list read from version.txt.
  private String[] jarFileNames,
                   jarFiles = { "swingall.jar", "parser.jar", "jaxp.jar" };

  // Define the purpose of jarFiles[] elements in terms of indices.
  private final int INX_SWING = 0,
                    INX_PARSER = 1,
                    INX_JAXP = 2;

  private Object [] obj = new Object[1];
  private boolean bJavaInstaller = false;
  /**
   * Static, so it is shared by every IDTest in the same VM. fullStop, the success paths and code
   * holding this applet clear it to release the wait at the end of init().
   */
  public static boolean bInInitialize = true;
  private boolean badState = true;
  private boolean bSwingDetected = false;
  private boolean showClassPath = false;
  private String classString = null;
  private String path;
  private String sSwingMesg;



  private boolean allFilesReferred( String sClassPath, String [] sFileList)
  {
    boolean bYes = true;
    jvm jvm1 = new jvm();



    // Look for entries in sFileList[] in classpath.
    for ( int n = 0; n < sFileList.length; n++ )
    {
      if ( sClassPath.indexOf( sFileList[n]) <= 0 )
      {
        bYes = false;
        break;
      }
    }



    if ( bYes )
    {
      // Tell where Swing files are being loaded from.
      int i;

      // Uses the first listed file whose name contains "swing".
      for ( i = 0; i < sFileList.length; i++ )
        if ( sFileList[i].indexOf("swing") >= 0 )
          break;
      if ( i < sFileList.length )
      {
        String sLocation = jvm1.checkLocationFor(
                                       "/javax/swing/JDialog.class",
                                       sFileList[i] );
        if ( sLocation.length() != 0 )
        {
          int x = sLocation.indexOf( '+' );

          // Keep only the text before '+', when '+' is not the first character.
          if ( x > 0 )
            sLocation = sLocation.substring( 0, x );
          sSwingMesg = "Details: loaded from " + sLocation + ".";
          bSwingDetected = true;
        }
      }
    }
    else
    {
      // Check if Swing 1.2 can be detected from the JRE.
      if ( jvm1.testJRE() )
      {
        // Swing 1.2 or later can already be retrieved from JVM.
        if ( this.showClassPath )
          LxmpUtils.ConsMesg( IDTest.class.getName() + ": 1dot2 = true");
        boolean b12Detected = false;

        // See whether the swing classes can be loaded at all.
        try
        {
          // forName either returns the class or throws, so reaching here means Swing loaded.
          if ( Class.forName( "javax.swing.JButton") != null )
            b12Detected = true;
        }
        catch ( NoClassDefFoundError e1 )
        {
        }
        catch (ClassNotFoundException e2)
        {
        }
        if ( b12Detected )
        {
          LxmpUtils.DebgMesg(
               "swing classes present outside CLASSPATH");
          // Accept individual versions outside CLASSPATH.
          bSwingDetected = true;
        }
      }
      else
      {
        // Java 1.2 cannot be detected from the current
        // browser configuration.
        if ( this.showClassPath )
          LxmpUtils.ConsMesg( IDTest.class.getName() + ": 1dot2 = false");
      }
    }



    return bYes;
  }



  // Builds a table of { name, field2, field3 } rows from the lines holding
  // exactly three tokens; falls back to the names in jarFiles[].
  private String[][] buildFileList( String [] sRawList )
  {
    Vector v = new Vector();

    for ( int i = 0; i < sRawList.length; i++ )
    {
      StringTokenizer st = new StringTokenizer( sRawList[i]);

      // Only lines with exactly three tokens are used. A three-token line whose first token starts
      // with "#" is a comment and is dropped.
      if ( st.countTokens() == 3 )
      {
        String sHead = st.nextToken().trim();

        // Skip comment lines.
        if ( !sHead.startsWith("#") )
        {
          String [] sToks = new String[3];

          sToks[0] = sHead;
          sToks[1] = st.nextToken().trim();
          sToks[2] = st.nextToken().trim();
          v.addElement( sToks );
        }
      }
    }



    // In the fallback, only column 0 is filled; columns 1 and 2 stay null.
    if ( v.size() <= 0  )
    {
      // Build the list using jarFiles[] exclusively.
      String [][] sListTable = new String [ jarFiles.length ][3];

      for ( int k = 0; k < jarFiles.length; k++ )
      {
        sListTable[k][0] = jarFiles[k];
      }



      return sListTable;
    }


    String [][] sTable = new String [v.size()][3];

    for ( int r = 0; r < v.size(); r++ )
    {
      String [] sCols = (String[])v.elementAt(r);

      sTable[r][0] = sCols[0];
      sTable[r][1] = sCols[1];
      sTable[r][2] = sCols[2];
    }



    return sTable;
  }



  private void fullStop( String sMesg )
  {
    this.badState = true;
    this.bInInitialize = false;
    obj[0] = sMesg;
    window.call("closePortal", obj);
  }



  public void init()
  {
    // The applet has no visible content of its own; it reports through JavaScript calls and
    // dialogs, so a 1x1 area is enough.
    setSize( 1, 1 );



    // Get JavaScript interface
    try
    {
      this.window = JSObject.getWindow( this );
    }
    catch ( JSException e )
    {
      System.out.println("Internal Failure: could not get JS window " +
                         "[" + e.getMessage() + "]" );
    }



    // Get the HTML codebase.
    url = this.getCodeBase();
    // Default argument for openPortal; installOrRun later replaces it with a Boolean.
    obj[0] = new String("");
    NetworkUtilities netutil = new NetworkUtilities();
    String[] c = null;
    try
    {
      // Only ClassNotFoundException gets the redirect. Any other exception leaves c null and ends
      // at the CLASSPATH failure below.
      c = netutil.getClassPath();
    }
    catch ( Exception e )
    {
      // Some failure occurred.
      if ( e instanceof ClassNotFoundException )
      {
        myMsg("Start new instance of browser and accept digital certificate to load successfully");

        try
        {
          // Start a new browser by presenting a new URL
          redirectURL = new URL ("http://" + url.getHost() +
                                 ":" + url.getPort() + "/html/loadFailed.html");
          getAppletContext().showDocument( redirectURL );
        }
        catch ( MalformedURLException excp )
        {
          fullStop("Bad URL while activating html/loadFailed.html" );
          return;
        }



        // Since we are switching applets...
        this.bInInitialize = false;
        this.stop();
        return;
      }
    }



    // The prime concern is to know where system files are loaded from.
    if ( c == null )
    {
      fullStop("Unable to get value of CLASSPATH.");
      return;
    }



    // Test to see if the browser has Java running well.
    // c[1] may be a java VM problem or a classpath problem.
    // c[1] != null indicates some failure.
    if ( c.length > 1 )
    {
      fullStop( c[1]  );
      return;
    }



    // Solicit further operating parameters.
    String sMode = null;
    String sTrace = getParameter("TraceTest");



    // Report details of what IDTest is doing here.
    // Normally, showClassPath should always be false; otherwise
    // too much information is written to the Java Console.
    if ( (sTrace != null) && (sTrace.equalsIgnoreCase("yes")) )
    {
      this.showClassPath = true;
    }



    // Detect the Java/JavaScript mode...
    // Any mode other than "normal" forces the Java installer.
    sMode = this.getParameter("InstallMode");



    if ( sMode != null )
    {
      if ( !sMode.equalsIgnoreCase("normal") )
        this.bJavaInstaller = true;
      sMode = null;
    }



    // Read text file specifying jar files we should have.
    // The file is in the "jsetup" HTTP area.
    String sGet = this.url.getProtocol() + "://" + this.url.getHost() +
                  ( this.url.getPort() == -1 ? "" : ":" + this.url.getPort() ) +
                  "/jsetup/version.txt";
    String [] sList = LxmpUtils.getFileViaURL( sGet );



    // getFileViaURL signals failure with { null, reason } rather than by throwing.
    if ( ( sList.length == 2 ) && ( sList[0] == null ) )
    {
      // Something failed during the HTTP access.
      String sRootProblem = sList[1];

      fullStop(
        "Failed to retrieve jsetup/version.txt.\n" +
        "Details: " + sRootProblem + "." );
      return;
    }



    // Initialize the name variables from the file content obtained
    // from webserver.  Only lines with exactly three tokens are used.
    String [][] sFileList = buildFileList( sList );
    // Load back into jarFiles[].
    jarFiles = new String[ sFileList.length ];
    for ( int j = 0; j < sFileList.length; j++ )
      jarFiles[j] = sFileList[j][0];



    // Write the values in case the user wants to see them.
    this.classString = c[0];
    if ( this.showClassPath )
    {
      // Write the classpath strings to the console.
      String sDel = ":";
      String sOS = System.getProperty("os.name");


      // The CLASSPATH separator is ";" on Windows and ":" elsewhere.
      if ( sOS.indexOf("Windows") >= 0 )
        sDel = ";";
      StringTokenizer strt = new StringTokenizer( this.classString, sDel );

      while ( strt.hasMoreTokens() )
      {
        String sTmp = strt.nextToken();

        LxmpUtils.ConsMesg( "++ CLASSPATH = " + sTmp);
      }
    }



    jarFileNames = new String[ jarFiles.length ];
    this.path = null;

    if ( this.allFilesReferred( this.classString, jarFiles ) )
    {
      // Entries for the jar files already appear in CLASSPATH.
      int iNum, iLoc;
      String sLocalSep = "/";
      String sDelim = ":";
      String sLoc;
      String sTmp;

      if ( System.getProperty("os.name").indexOf("Windows") >= 0 )
      {
        sDelim = ";";
        sLocalSep = "\\";
      }


      // Parse the class path into tokens to extract the unique pathname
      // for our files.
      StringTokenizer st = new StringTokenizer( this.classString, sDelim );

      // Count the jar files found in the class path.
      iNum = 0;

      while ( st.hasMoreTokens() )
      {
        sTmp = st.nextToken();
        for ( int i = 0; i < jarFiles.length; i++ )
        {
          // Each jar slot is filled once, so a later duplicate CLASSPATH entry for the same jar is
          // ignored and iNum counts distinct jars.
          if ( jarFileNames[i] == null )
          {
            // Matching separator plus name keeps "xparser.jar" from matching "parser.jar".
            if ( sTmp.endsWith( sLocalSep + jarFiles[i]))
            {
              jarFileNames[i] = new String( sTmp );
              // Grab only the directory to begin with.
              iLoc = sTmp.lastIndexOf( sLocalSep );
              // Keeps the trailing separator, e.g. "C:\lib\parser.jar" gives "C:\lib\". All jars
              // must share this directory, which is passed on to InstallDialog.
              sLoc = sTmp.substring( 0, iLoc+1 );
              // Remember the moment when pathname has been set.
              if ( this.path == null )
              {
                this.path = sLoc;
              }
              else if ( !( this.path.equals( sLoc )))
              {
                // More than one directory is being referred.
                fullStop(
                  "Conflicting directories in CLASSPATH: " +
                  this.path + ", " +
                  sLoc + ".\n" +
                  "Please adjust CLASSPATH first." );
                return;
              }
              iNum++;
              // Move to the next string.
              break;
            }
          }
        }
        // Stop scanning once every jar has been found.
        if ( iNum >= jarFiles.length )
          break;
      }

      if ( iNum >= jarFiles.length )
      {
        int iValid = 0;
        String sDiag;

        // Each mandatory file has been referred exactly once.
        for ( int k = 0; k < jarFileNames.length; k++ )
        {
          sDiag =
            NetworkUtilities.checkInstalledFiles( jarFileNames[k], sFileList );
          iValid += this.validateResult( jarFileNames[k], sDiag );
        }

        // iValid counts files whose check did not report "!".
        if ( iValid >= jarFiles.length )
        {
          // All files referred to by CLASSPATH passed the check.
          this.badState = false;
          // Skip straight to the openPortal() method.
          this.bInInitialize = false;
          window.call("openPortal", obj);
          return;
        }

        if ( this.sSwingMesg != null )
        {
          // Swing was located and some client files are valid but not all, so the sources
          // disagree. If none are valid, only warn and fall through to the install path.
          if ( iValid != 0 )
          {
            fullStop(
              "Conflicting locations for Swing classes.\n" +
              "Check client files in CLASSPATH.\n" +
              this.sSwingMesg );
            return;
          }
          else
          {
            // warning: client files do not exist but jvm can be loaded.
            this.myMsg("Warning: CLASSPATH refers to non-existing client files.");
          }
        } // if swing with ambiguity
      }

    } // allFilesReferred



    // Perhaps HTTP access to server failed, or else at least one of the
    // files is missing in CLASSPATH.  Initiate the install.
    this.badState = false;



    // If swing 1.2 is deemed present then simply invoke openPortal() now.
    if ( this.bSwingDetected )
    {
      window.call("openPortal", obj);
      this.bInInitialize = false;
      return;
    }



    // Elegant Install mechanism supported by Microsoft.
    // Let the JavaScript method installOrRun() tell us what to do.
    if ( installElegant() )
    {
      // Tells installOrRun to decide between installing and running; obj is reused as the argument
      // array.
      obj[0] = new Boolean(false);
      window.call("installOrRun", obj);
      this.bInInitialize = false;
      return;
    }



    Container c1 = this;
    // Find the enclosing Frame to own the install dialog.
    while (!(c1 instanceof Frame))
      c1 = c1.getParent();

    boolean bCancelArg = NetworkUtilities.uninstallClient(jarFileNames);
    InstallDialog nid = new InstallDialog(
                                (Frame)c1, url, this,
                                jarFiles, this.path, bCancelArg);



    // Display the dialog window that was just instantiated.
    nid.setVisible( true );


    // Block the main thread until initialization has finished.
    while ( bInInitialize )
    {
      if ( this.prematureEnd() )
        break;
    }

    return;
  } // init()



  private boolean installElegant()
  {
    boolean bResult = false;

    // If Java Installer mode is being forced, use the InstallDialog class
    // for all operating systems.
    if ( (this.bJavaInstaller) ||
         !(System.getProperty("os.name").indexOf("Windows") >= 0) )
      return bResult;

    Object xyz = null;

    try
    {
      xyz = Class.forName("com.ms.util.SystemVersionManager");
    }
    catch( Exception e )
    {
      xyz = null;
    }
    // The elegant install is chosen only if this class can be loaded; any Exception from loading
    // means false.
    if ( xyz != null )
      bResult = true;



    return bResult;
  }



  private void myMsg( String msg )
  {
    AWTMessageBox.Message( this, msg, "Portal Not Loaded", 0, true );
  }



  public boolean prematureEnd()
  {
    // Wait until initialization has finished.
    while ( bInInitialize )
    {
      try
      {
        Thread.sleep( 500 );  // milliseconds
      }
      catch (Exception e)
      {
        LxmpUtils.ConsMesg("++ prematureEnd: exception = " + e.getMessage() );
        break;
      }
    }



    return badState;
  }



  private int validateResult( String sFile, String sDiag )
  {
    // Returns 1 unless the file check reported a failure ("!" prefix).
    String sTemp = null;
    int flag = 1;


    if ( sDiag != null )
    {
      // The first character is a status marker. "!" marks a failure, which scores 0; anything else
      // scores 1. A null diagnostic also scores 1.
      sTemp = sDiag.substring( 1 );

      if ( sDiag.startsWith("!") )
      {
        flag = 0;
        // Once a Swing location is known, failures go to the console instead of a message box.
        if ( this.sSwingMesg == null )
          this.myMsg( "File " + sFile + ": " + sTemp );
        else
          System.out.println( "File " + sFile + ": " + sTemp );
      }
      else
      {
        System.out.println(
          "IDTest on file " + sFile + ": " + sTemp);
      }
    }



    return flag;

  } // validateResult()



}
