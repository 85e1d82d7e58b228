import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.PrintJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketPermission;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.util.Properties;
import java.util.PropertyPermission;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class NetworkUtilities {

    private static final boolean NWU_DEBUG_MODE = false;

    /**
     * The flag is -1 until the constructor runs, 0 for a vendor name not starting with M or m, and
     * 1 when it does. The MS VM is confirmed later by ValidateAccess.
     */
    private static int iVendor = -1;    // set to JVM vendor type

/**
 * This only sets the static vendor flag, which every static method reads through ValidateAccess.
 * One instance must be built before the first call for the non-MS branch to be taken.
 */
public NetworkUtilities() {
    // get the vendor
    String sVendor = System.getProperty("java.vendor");
    iVendor = 0;    // assume non-MS VM by default
    if ( (sVendor.charAt(0)=='M') || (sVendor.charAt(0)=='m') ) {
        iVendor = 1;    // set flag for possible MS VM- still need to check
    }
}

private static void NWUdbg(String message)
{
    System.out.println(message);
}

// File support methods.  These methods are designed to handle privileges
// on MS Virtual Machine and on standard security mgr Virtual machine.
// The caller does not need to know which type of VM is being used.
// Uses methods given in com.ms.security package in MSVM, such as
// 'PolicyEngine.assertPermission(PermissionID.SYSTEM)'.
//-------------------------------------------------------------------------

private static int ReadWriteASCII(BufferedReader brReader,String localfile) {

    // Returns 1 on success, and 0 when denied or when opening, reading or writing fails.
    // FileWriter replaces any existing content. Only the file is closed; the reader stays open for
    // the caller.
    FileWriter    fwdisk = null;
    File          filish = null;
    char[]        tmp = new char[1024];
    int           retval = 1;
    int nRd = 1;

    // The permission check runs outside the try, so an AccessControlException from checkPermission
    // reaches the caller instead of yielding 0.
    int accessVal = ValidateAccess(1);
    switch (accessVal) {
        case 0:
           logPermissionFailure(0, "ReadWriteASCII",null);
           return 0;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // non-MS VM- explicit ACL 'checkPermission' call
           AccessController.checkPermission(new FilePermission(localfile,
                                              "write"));
           break;

        default:
           break;

    }

    try
    {
            filish = new File(localfile);
            fwdisk = new FileWriter(filish);

            // read returns -1 at end of stream. Only the nRd characters actually read are written,
            // since the last block is usually shorter than 1024.
            while((nRd = brReader.read(tmp, 0, tmp.length)) != -1)
                fwdisk.write(tmp, 0, nRd);
            fwdisk.close();
    }

    catch(Exception e)  {
        logPermissionFailure(1, "ReadWriteASCII",e);
        retval=0;
    }

return retval;
}

/**
 * Same contract as ReadWriteASCII but byte for byte: 1 on success, 0 on denial or failure, and the
 * input stream is left open.
 */
private static int ReadWriteBinary( InputStream fbuf, String fname) {

RandomAccessFile rafFile = null;
byte[]    tmp = new byte[1024];
int       retval = 1;
int nRd = 1;
InputStream    brReader = fbuf;

    // As in ReadWriteASCII, a failed checkPermission propagates to the caller rather than
    // returning 0.
    int accessVal = ValidateAccess(1);
    switch (accessVal) {
        case 0:
           logPermissionFailure(0, "ReadWriteBinary",null);
           return 0;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // non-MS VM- explicit ACL 'checkPermission' call
           AccessController.checkPermission(new FilePermission(fname,
                                              "write"));
           break;

        default:
           break;

    }


try  {
    rafFile = new RandomAccessFile(fname, "rw");
    // A file opened with "rw" keeps its existing bytes, so its length is cut to zero first.
    // Without this, a shorter download would leave the old file's tail after the new data.
    rafFile.setLength(0);

    while((nRd = brReader.read(tmp, 0, tmp.length)) != -1)
           rafFile.write(tmp, 0, nRd);
    rafFile.close();

}

catch(Exception e)  {
    logPermissionFailure(1, "ReadWriteBinary",e);
    retval=0;
}

return retval;
}

// Returns the access mode:
//   0 = no permission could be obtained
//   1 = assert security permissions (MS VM)
//   2 = explicit permission check (non-MS VM)
private static int ValidateAccess(int restrict) {

    // Any vendor flag other than 0 takes the MS VM branch, including the initial -1 when no
    // NetworkUtilities has been constructed yet.
    int dbaseAccess = 0;

    // restrict 1 only selects the explicit checks made by each caller. restrict 0 asks for
    // netscape privileges and is used by executeProc and setLookAndFeel.
    if (iVendor == 0) {     // non-MS VM
        if (restrict != 0) {
            // non-MS VM- explicit ACL/Permission action
            dbaseAccess = 2;
        }
        else {  // try to enable the privileges

            try {
                // Mode 2 is returned only when both privileges are granted. If the first is
                // refused, the second is not requested and the result stays 0.
                PrivilegeManager.enablePrivilege("UniversalFileAccess");
                PrivilegeManager.enablePrivilege("TerminalEmulator");
            	dbaseAccess = 2;
            } catch (ForbiddenTargetException ex) {
                // Client Java does not permit.
                System.out.println("Exception in asserting permission (non-MS-JVM)");
            }

        }

    } else  // vendor ID match (= 1) say MSVM

    {
        // try/catch block to avoid run-time error on a non-MS VM

        try {
            // check that the MSVM security class is present
            if (Class.forName("com.ms.security.PolicyEngine") != null)
                dbaseAccess = 1;
        }
        catch(Throwable e)
            {
             // This is reached when the MS security class cannot be loaded. The mode stays 0, so
             // callers refuse the operation.
             System.out.println("Exception in asserting permission (MS-JVM)");
       		}
    }

    return dbaseAccess;
}

/**
 * Returns a writer appending to local, or null when denied or when the file cannot be opened. The
 * caller must close it. A failed checkPermission propagates.
 */
public static FileWriter WriteASCII(String local)  {

    FileWriter fwdisk = null;
    int    dbaseAccess = 0;

    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)
    dbaseAccess = ValidateAccess(1);

    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "WriteASCII",null);
           return fwdisk;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new FilePermission(local,
                                              "write"));
           break;
        default:
           // no matching case
           break;

    }

    try {
        // open in append mode
        fwdisk = new FileWriter(local, true);
    }
        catch(Exception e)
           { logPermissionFailure(1, "WriteASCII",e);
             return null;
        }


   return fwdisk;
}

// Checks a local file against version data rows of {name suffix, timestamp, size}.
// Returns null if the file is up to date, otherwise a message.
public static String checkInstalledFiles(String commandLine, String[][] versionData) {
// Result codes: null when size and time match; a '!' prefix when the file is absent, access is
// denied, or the file differs from the server; a '#' prefix when no usable version row exists.
int    filesLength = 0;
String returnVal = "";
long   longLocalTS = 0;
long   longLocalSize = 0;

    int    dbaseAccess = 0;

    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)
    dbaseAccess = ValidateAccess(1);

    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "checkInstalledFiles",null);
           return "!no access permission";

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new FilePermission(commandLine,
                                              "read"));
           break;
        default:
           // no matching case
           break;

    }

    File iTestF = new File(commandLine);
    if(iTestF.exists() == true) {
         if(versionData != null)
         {
            returnVal = null;

            // look through all rows for the right file by name
            filesLength = -1;
            for(int i = 0; i < versionData.length; i++) {
               // The first row whose name is a suffix of the path is used, and later matching rows
               // are ignored.
               if(commandLine.endsWith(versionData[i][0]) ) {
                 filesLength = i;
                 break;
               }
            }
            // An empty version array also ends here, with filesLength still -1.
            if(filesLength < 0) {
                 returnVal = "#"+"version data missing";
            }
            else { 
                   if(versionData[filesLength][1] == null) {
                      returnVal = "#"+"version data absent";
                   }
                   else
                   {
                     // Columns 1 and 2 are parsed as int with no catch here. A non-numeric or null
                     // entry, or a value above 2147483647, throws NumberFormatException to the
                     // caller, and a row shorter than three entries throws
                     // ArrayIndexOutOfBoundsException.
                     longLocalTS=Integer.parseInt(versionData[filesLength][1]);
                     longLocalSize =
                           Integer.parseInt(versionData[filesLength][2]);
                         // Size is compared first, and the timestamp is looked at only when sizes
                         // are equal. For example, lastModified 1700000000500 ms becomes
                         // 1700000000 s after integer division; a server value of 1700000001 then
                         // reports the server file as more recent, while an equal value counts as
                         // up to date.
                         if(longLocalSize != iTestF.length()) {
                            returnVal="!"+"server file size difference";
                         }
                         else {
                            // timestamp is in seconds
                            if(longLocalTS > (iTestF.lastModified()/1000))
                               returnVal = "!"+"server file more recent";
                    }
                   }
             }
          }
          else
          {
             returnVal = "#"+"version data absent";
          }
    }
    else
     {
        returnVal = "!file not found";
     }

return returnVal;
}

public static boolean deleteFile(String client)  {

         boolean retval = false;
         int       dbaseAccess = 0;
         File      fdisk;

        try
        {
         //   0 = explicit permissions denied by browser
         //   1 = assert security permissions (MS VM)
         //   2 = explicit permission check (non-MS VM)
         dbaseAccess = ValidateAccess(1);
 
         // Here the switch sits inside the try, so a denied checkPermission is logged and yields
         // false rather than propagating.
         switch (dbaseAccess) {
             case 0:
                logPermissionFailure(0, "deleteFile",null);
                return retval;
 
                   case 1:
                      // for confirmed MSVM attach security permissions
                      PolicyEngine.assertPermission(PermissionID.SYSTEM);
                      break;
 
                   case 2:
                      // explicit ACL permissionAction
                      AccessController.checkPermission(new FilePermission(client,
                                                 "delete"));
                      break;

                   default:
                      // no matching case
                      break;
                }
 
                      fdisk = new File(client);
                      retval = fdisk.delete();
                      if(!retval)
                         System.out.println("deleteFile file " + client
                             + " - file not deleted");
        }

        catch (Exception e) {
             logPermissionFailure(1, "deleteFile",e);
             retval = false;
             System.out.println("Exception in deleteFile for " + client + ": "
                   + e.getMessage());
        }
          return retval;
}
 
/**
 * Returns 1 on a completed save and also when the user cancels. Returns 0 when copying fails, when
 * the dialog gives a file without a directory, or on exception. A failed checkPermission
 * propagates to the caller.
 */
public static int downLoad(Frame parentFrame, URLInfo iSource, boolean binaryFileType,
           String downFilename) {

    FileDialog fwdisk;
    Frame wFrame;
    epicNetLib jhl = null;

    String cleintfile;
    String tmp = "/";
    int n = 0;
    int retCode = 0;

    boolean setWaitCur = false;

    URL iSrcIP = null;
    String ffile;
    Point iWLoc = null;

    int    dbaseAccess = 0;

    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)
    dbaseAccess = ValidateAccess(1);
    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "downLoad",null);
           return 0;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new FilePermission(
                                               "<<ALL FILES>>","read"));
           break;

        default:
           // no matching case
           break;

    }



    try
    {

	jhl = new epicNetLib(iSource, downFilename);
        // With no parent, a fresh Frame owns the dialog and parentFrame is replaced by the portal
        // frame for the rest of the method.
        if(parentFrame == null)
        {
           // the dialog gets its own frame; the portal frame is used afterwards
           wFrame = new Frame();
	   parentFrame = LxPortal.parentFrame; 
        }
        else
        {
           wFrame = parentFrame;
           iWLoc = wFrame.getLocation();
        }

        fwdisk = new FileDialog(wFrame, "Download File", FileDialog.SAVE);
        // Only a caller-supplied frame gives a location; the dialog is then offset 50 pixels right
        // and down from it. For example, a frame at (100, 80) puts the dialog at (150, 130).
        if(iWLoc == null) {
           LxPortal.setDialogLocation(fwdisk);
        }
        else 
           fwdisk.setLocation(iWLoc.x + 50, iWLoc.y +50);

        // propose the last path element of the source URL as file name
        iSrcIP = iSource.getIPUrl();
        tmp = iSrcIP.toString();
        ffile = tmp.substring(tmp.lastIndexOf('/') + 1, tmp.length());

        fwdisk.setFile(ffile);
     	fwdisk.show();

        cleintfile = fwdisk.getFile();
        tmp = fwdisk.getDirectory();

        if ( (cleintfile != null) && (tmp != null) )
        {
            cleintfile = tmp + cleintfile;

            // offer 2 styles, binary or text, by parameter 'binaryFileType'
            if(binaryFileType == true)
            {
               InputStream binput;
               binput = jhl.GetFileBinary(iSrcIP.getFile());
               n = ReadWriteBinary(binput,cleintfile);
               // ReadWriteBinary and ReadWriteASCII close only the target file. The source stream
               // is handed back to jhl to close.
               jhl.Close(binput);
            }
            else
            {
               BufferedReader binput;
               binput = jhl.GetFile(iSrcIP.getFile());
               n = ReadWriteASCII(binput,cleintfile);
               jhl.Close(binput);
            }

            setWaitCur = false;
            retCode = n;
        }
        else if (cleintfile == null) retCode = 1;
    }
    catch (JHLException e)
    {
        System.out.println("JHL exception during download [" + e.getMessage() +
                     "]");
	e.printStackTrace();
    }
    catch (Exception e)
    {
    	logPermissionFailure(1, "downLoad",e);
        System.out.println("exception during download [" + e.getMessage() +
                     "]");
	e.printStackTrace();
    }

    if(setWaitCur == true)
        parentFrame.setCursor(LxPortal.LxCursor);

return retCode;
}


public static int executeProc(String[] procArgs) {

    Process p;

    int retCode = 0;
    int    dbaseAccess = 0;
    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = privileges enabled (non-MS VM)
    dbaseAccess = ValidateAccess(0);
    // There is no case 2 here. Mode 2 means the privileges were already enabled in ValidateAccess,
    // so it falls to default and the process is started.
    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "executeProc",null);
           return 0;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        default:
           // no matching case
           break;

    }


    try
    {
       // A return of 1 means only that the process was started. It is not waited for, and its exit
       // code and output are not read.
       p = Runtime.getRuntime().exec(procArgs);

       // check only that something was returned - don't need 'p' after that
       if(p!=null) retCode = 1;
       else retCode = 0;
    }
    catch (Exception e) { retCode = 0;
                          logPermissionFailure(1, "executeProc",e);
    }

return retCode;
}


/**
 * Returns false when denied, when the file is absent, or on any exception, so a false result does
 * not tell these apart.
 */
public static boolean existsFile( String fileName) {

    boolean rVal = false;
    File dfile = null;

    try
    {
            int dbaseAccess = 0;
            //   0 = explicit permissions denied by browser
            //   1 = assert security permissions (MS VM)
            //   2 = explicit permission check (non-MS VM)
           dbaseAccess = ValidateAccess(1);
           switch (dbaseAccess) {
              case 0:
                   logPermissionFailure(0, "existsFile",null);
                   return rVal;

              case 1:
                   // for confirmed MSVM attach security permissions
                   PolicyEngine.assertPermission(PermissionID.SYSTEM);
                   break;

              case 2:
                   // explicit ACL permissionAction
                   AccessController.checkPermission(new FilePermission(
                                                        fileName,"read"));
                   break;

              default:
                   // no matching case
                   break;

           }


    rVal = ( (dfile = new File(fileName)).exists() );
    }
    catch (Exception e) {
            logPermissionFailure(1, "existsFile",e);
       }

return rVal;
}

/**
 * On success this returns InetAddress.toString(), of the form host/address, e.g. server1/10.0.0.5.
 * An unknown host gives an '#EXC#' prefix; denial and other exceptions give null.
 */
public static String getAddressByNameRemote(String serverName) {

String res = null;

    int dbaseAccess = 0;
    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)
    dbaseAccess = ValidateAccess(1);
    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "getAddressByNameRemote",null);
           return res;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new SocketPermission(
                                       serverName,"resolve"));
           break;

        default:
           // no matching case
           break;

    }

    try
    {
        InetAddress ipServer =
            InetAddress.getByName(serverName);
        res = ipServer.toString();
    } catch (UnknownHostException uhex) {
        res = "#EXC#Unknown server " + serverName;
    } catch (Exception e) {
        logPermissionFailure(1, "getAddressByNameRemote",e);
    }

return res;
}

/**
 * Returns one element holding the class path on success. On denial or exception it returns two
 * elements, with "error" first and a message second, so callers test the first entry or the
 * length.
 */
public static String[] getClassPath() {

    String[] retval = null;

    try {
       int dbaseAccess = 0;
       //   0 = explicit permissions denied by browser
       //   1 = assert security permissions (MS VM)
       //   2 = explicit permission check (non-MS VM)
       dbaseAccess = ValidateAccess(1);
       switch (dbaseAccess) {
           case 0:
              logPermissionFailure(0, "getClassPath",null);

              retval = new String[2];
              retval[0] = "error";
              retval[1] = "Permission not granted to read system property"
                       + " java.class.path";
              return retval;

           case 1:
              // for confirmed MSVM attach security permissions
              PolicyEngine.assertPermission(PermissionID.SYSTEM);
              break;

           case 2:
              // explicit ACL permissionAction
              AccessController.checkPermission(new PropertyPermission(
                      "java.class.path" ,"read"));
              break;

           default:
              // no matching case
              break;

       }

       retval = new String[1];
       retval[0] = System.getProperty("java.class.path");

    }  // try
    catch (Exception unk1) {
        logPermissionFailure(2, "getClassPath",unk1);

        retval = new String[2];
        retval[0] = "error";
        retval[1] = "Failure while reading system property java.class.path";

    }   // catch

return retval;
}

/**
 * Returns the chosen directory with a trailing separator, or null when denied, cancelled, or on
 * exception.
 */
public static String getDirectoryPath(Frame parent, String dialogTitle, String intialPath) {
String res = null;

   int    dbaseAccess = 0;
    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)

   dbaseAccess = ValidateAccess(1);
   switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "getDirectoryPath",null);
           return null;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new FilePermission(
                       "<<ALL FILES>>", "read"));
           break;

        default:
           // no matching case
           break;

    }

         try
         {
             String curSep;
             curSep = System.getProperty("file.separator");
             
             // This modal dialog is never shown itself. It serves only as the owner of the
             // chooser, placed at the parent's position.
             JDialog fileMax = new JDialog(parent, "???", true);
             if(parent != null)
               fileMax.setLocation(parent.getLocation().x, parent.getLocation().y);

             JFileChooser chooser = new JFileChooser();

             // A null start path means the current directory.
             if(intialPath == null)
                intialPath = ".";

             chooser.setSelectedFile(new File(intialPath));

             if(dialogTitle != null)
                chooser.setDialogTitle(dialogTitle);
             chooser.setDialogType(JFileChooser.OPEN_DIALOG);
             chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            
            if(chooser.showDialog(fileMax,"Choose") == JFileChooser.APPROVE_OPTION) {
              // For example, with separator /, the path /home/user/data becomes /home/user/data/.
              res = (chooser.getSelectedFile()).getPath();
 
              // always return the path with a trailing separator
              if((res != null) && (res.endsWith(curSep) == false))
                  res +=  curSep;
            }

       
         }
         catch (Exception fileMaxEx) {
            logPermissionFailure(1, "getDirectoryPath",fileMaxEx);
            fileMaxEx.printStackTrace();
         }

return res;
}

/**
 * Opens the file chosen in a save dialog for writing, replacing its content. Returns null when
 * denied, cancelled, or on exception. The caller must close the stream.
 */
public static FileOutputStream getFileOutStream(Frame parent, String titlemod) {

         FileOutputStream fader = null;
         FileDialog savedialog = null;
         String clientfile    = null;
         String clientdir     = null;
         int    dbaseAccess = 0;

         //   0 = explicit permissions denied by browser
         //   1 = assert security permissions (MS VM)
         //   2 = explicit permission check (non-MS VM)
         dbaseAccess = ValidateAccess(1);
         switch (dbaseAccess) {
             case 0:
                logPermissionFailure(0, "getFileOutStream",null);
                return fader;

        case 1:
               // for confirmed MSVM attach security permissions
               PolicyEngine.assertPermission(PermissionID.SYSTEM);
               break;

            case 2:
               // explicit ACL permissionAction
               AccessController.checkPermission(new FilePermission(
                                               "<<ALL FILES>>","read"));
               break;

            default:
               // no matching case
               break;

       }

         try
         {
            savedialog = new FileDialog(parent, "Save File", FileDialog.SAVE);
            savedialog.setFilenameFilter(new FilenameFilter() {
               public boolean accept(File dir, String name) {
                       // show only .gif files
                       return name.endsWith(".gif");
                       }
             });


             if(titlemod == null)
                titlemod = "*";
 
             // A null title gives the proposed name *.gif.
             savedialog.setFile(titlemod + ".gif");
             savedialog.show();
 
             clientdir  = savedialog.getDirectory();
             clientfile = savedialog.getFile();
 
             if ( (clientfile != null) && (clientdir != null) )
                clientfile = clientdir + clientfile;
             else {
                clientfile = null;
                fader = null;
                }
 
             if(clientfile != null)
                   fader = new FileOutputStream(new File(clientfile));
 
 
         }
         catch (Exception fileMaxEx) {
            logPermissionFailure(1, "getFileOutStream",fileMaxEx);
            System.out.println(fileMaxEx);
         }

return fader;
}

/**
 * Returns the directory picked in a save dialog, with the file name ignored. Returns null on
 * cancel, denial or SecurityException; other exceptions from the dialog reach the caller.
 */
public static String getFilePath(Frame parent, String dialogTitle, String intialPath) {
String res = null;

   //   0 = explicit permissions denied by browser
   //   1 = assert security permissions (MS VM)
   //   2 = explicit permission check (non-MS VM)

   int    dbaseAccess = 0;
   dbaseAccess = ValidateAccess(1);
   switch (dbaseAccess) {
       case 0:
          logPermissionFailure(0, "getFilePath",null);
          return null;


    case 1:
          // for confirmed MSVM attach security permissions
          PolicyEngine.assertPermission(PermissionID.SYSTEM);
          break;

       case 2:
          // explicit ACL permissionAction
          AccessController.checkPermission(new FilePermission(
                      "<<ALL FILES>>", "read"));
          break;

       default:
          // no matching case
          break;

   }

    try {
       Frame maxframe = parent;
       String clientdir;
       if (maxframe == null)
          maxframe = new Frame();
       FileDialog fileMax = new FileDialog(maxframe,dialogTitle, FileDialog.SAVE);

       // only the chosen directory is used; the file name is dropped
       fileMax.setFile("Directory chooser- file name will be dropped");
       if(intialPath != null)
          fileMax.setDirectory(intialPath);
       fileMax.show();
     
       clientdir  = fileMax.getDirectory();

       if (clientdir != null) res = clientdir;
       else res = null;

     }

    catch (SecurityException fileMaxEx) {
    	 res = null;
        logPermissionFailure(2, "getFilePath",fileMaxEx);
     }

return res;
}

/**
 * Uses a new frame, the title "Install Portal", and the dialog's default start directory.
 */
public static String getFilePath() {
return getFilePath(null, "Install Portal", null);
}

/**
 * Returns null when denied, on exception, or when the user cancels the print dialog. Empty
 * Properties leave all job options at their defaults.
 */
public static PrintJob getPrintJob(String printJobTitle, Frame parentFrame) {

    PrintJob iJob = null;

    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)
    int dbaseAccess = ValidateAccess(1);
    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "getPrintJob",null);
           return null;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new RuntimePermission(
                                               "queuePrintJob"));
           break;

        default:
           // no matching case
           break;

    }


    try {
       Properties iJopts = new Properties();
       if (parentFrame == null)
          parentFrame = new Frame();

       iJob = parentFrame.getToolkit().getPrintJob(parentFrame, printJobTitle,
                     iJopts);

    }

    catch (Exception e) {
          logPermissionFailure(1, "getPrintJob",e);
    }

return iJob;
}

/**
 * Returns the length in bytes, or: -1 when denied or when the length is unknown but header 0
 * exists; -2 on exception; -3 when neither a length nor header 0 is available. getContentLength
 * connects if the connection is not yet open.
 */
public static int getRemoteContentLength(URLConnection iSource) {

    int retVal = -1;

        int    dBSec = 0;
    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)
    dBSec = ValidateAccess(1);
    switch (dBSec) {
        case 0:
           logPermissionFailure(0, "getRemoteContentLength",null);
           return retVal;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new SocketPermission(
                             iSource.getURL().getHost() + ":"
                             + (iSource.getURL()).getPort(), "connect"));
           break;

        default:
           // no matching case
           break;

    }

    try {
       retVal = iSource.getContentLength();

       // no length and no response header: report as -3
       if((retVal < 0) && (iSource.getHeaderField(0) == null))
          retVal = -3;
    }
    catch (Exception iTmpEx) {
          logPermissionFailure(1, "getRemoteContentLength",iTmpEx);
          retVal = -2;
    }

return retVal;
}

/**
 * UnknownHostException and IOException are rethrown unchanged. Other exceptions are logged and
 * give null, as does denial. The caller owns and closes the socket.
 */
public static Socket getRemoteSocket(String iSource, int iPort) throws UnknownHostException,
                  IOException {

    // if it fails the java exception is thrown
    Socket iTmpSoc = null;

        int    dbaseAccess = 0;
    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)

    dbaseAccess = ValidateAccess(1);
    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "getRemoteSocket",null);
           return null;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new SocketPermission(

                                       iSource + ":" + iPort, "connect"));
           break;

        default:
           // no matching case
           break;

    }

     try {
        iTmpSoc = new Socket(iSource,iPort);
     } catch (UnknownHostException iTUnknw) {
            throw iTUnknw;
     } catch (IOException iTmpExIO) {
                throw iTmpExIO;
     } catch (Exception iTmpEx) {
          logPermissionFailure(1, "getRemoteSocket",iTmpEx);
          iTmpSoc = null;
     }
     
return iTmpSoc;
}

/**
 * openConnection only creates the connection object; nothing is sent until the caller connects or
 * reads. Returns null when denied or on exception.
 */
public static URLConnection getRemoteURLConnection(URLInfo iSource, boolean wantIP) {

    URLConnection iTest = null;
    URL iOpenCxn = null;

        int    dbaseAccess = 0;
    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)

    dbaseAccess = ValidateAccess(1);
    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "getRemoteURLConnection",null);
           return null;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new SocketPermission(

                           iSource.getHostName() + ":" 
                           + iSource.getPort(), "connect"));
           break;

        default:
           // no matching case
           break;

    }

     try {
        // connect by IP address or by host name
        if (wantIP) iOpenCxn = iSource.getIPUrl();
        else iOpenCxn = iSource.getHostNameUrl();

        iTest = iOpenCxn.openConnection();
     }
     catch (Exception iOpenEx) {
          logPermissionFailure(1, "getRemoteURLConnection",iOpenEx);
          iTest = null;
     }

return iTest;
}

/**
 * Only UnknownHostException is rethrown. Any other failure, including other IOExceptions, is
 * logged and returns null.
 */
public static InputStream getRemoteURLInputStream(URLConnection iSource) throws UnknownHostException {    

     InputStream iTmpIs = null;

        int    dbaseAccess = 0;
    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)

    dbaseAccess = ValidateAccess(1);
    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "getRemoteURLInputStream",null);
           return null;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new SocketPermission(

                                       iSource.getURL().getHost() + ":"
                                       + (iSource.getURL()).getPort(), "connect"));
           break;

        default:
           // no matching case
           break;

    }

    try {
         iTmpIs = iSource.getInputStream();
       }
       catch (UnknownHostException iTmpNstEx) {
           throw iTmpNstEx;
       }
       catch (Exception iTmpNsEx) {
            logPermissionFailure(1, "getRemoteURLInputStream",iTmpNsEx);
            iTmpIs = null;
       }

return iTmpIs;
}

private static void logPermissionFailure(int action, String method, Exception e) {

	// Prints a message for a failure in the named function.
	// action= 0, no permission ; 1-- exception ; 2-- security exception

String msg;

   if (action == 0) {
      msg = "No permission for function " + method;
   }

   else if (action == 1) {
      msg = "Exception while executing function " + method;
   }

   else if (action == 2) {
      msg = "Security exception while executing function " + method;
   }
   else {
      msg = "Failure during function " + method ;
   }

   // Exception details are appended only when one is given; all action 0 calls pass null.
   if (e != null) {
       String excMsg = e.getMessage();
       String excTyp = e.getClass().getName();
       msg += "; class = " + excTyp + "; exception: " + excMsg;
   }

   System.out.println(msg);
}

//-------------------------------------------------------------------------------------------------------
public static String readProperty(String propertyName) {

// Returns null when denied, when the property is not set, or on exception.
String xProp;

        int    dbaseAccess = 0;
    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)
    try {
    dbaseAccess = ValidateAccess(1);
    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "readProperty",null);
           return null;

       case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        case 2:
           // explicit ACL permissionAction
           AccessController.checkPermission(new PropertyPermission(propertyName,"read"));
           break;

        default:
           // no matching case
           break;

       }

        xProp = System.getProperty(propertyName);

        }
        catch (Exception getPropEx) {
            logPermissionFailure(1, "readProperty",getPropEx);
            getPropEx.printStackTrace();
            xProp = null;
        }
   return xProp;
}


/**
 * Permission is checked on accessCheck, not on either file name, so the caller picks a path that
 * covers both. Returns false when denied, when renameTo fails, or on exception; a failed
 * checkPermission propagates.
 */
public static boolean renameFile(String currentName, String newName, String accessCheck) {

   boolean result = false;
   File xOld;
   File xNew = null;
   String errorMsg = null;

   //   0 = explicit permissions denied by browser
   //   1 = assert security permissions (MS VM)
   //   2 = explicit permission check (non-MS VM)
   int dbaseAccess = ValidateAccess(1);
   switch (dbaseAccess) {
       case 0:
               logPermissionFailure(0, "renameFile",null);
               return result;

       case 1:
               // for confirmed MSVM attach security permissions
               PolicyEngine.assertPermission(PermissionID.SYSTEM);
               break;

       case 2:
               // explicit ACL permissionAction on the given access path
               AccessController.checkPermission(new FilePermission(accessCheck, "read,write,delete"));
               break;
      default:
               // no matching case
               break;

   }



   try {
           xOld = new File(currentName);
           xNew = new File(newName);
           result = xOld.renameTo(xNew);
          }
          catch (Exception renameExcept)  {
            logPermissionFailure(1, "renameFile",renameExcept);
              if (renameExcept.getMessage() != null)
                 errorMsg = renameExcept.getMessage();
              else errorMsg = "Exception during rename file";
          }

   // errorMsg is set only by the catch, so a plain false from renameTo prints nothing.
   if (errorMsg != null) {
      result = false;
      System.out.println("Rename file " + currentName + " -> " + newName + " failed.");
      System.out.println("Error: " + errorMsg);
   }

return result;
}

public static void setLookAndFeel(LxPortal jport) {

       int    dbaseAccess = 0;
       //   0 = explicit permissions denied by browser
       //   1 = assert security permissions (MS VM)
       //   2 = privileges enabled (non-MS VM)
       dbaseAccess = ValidateAccess(0);
       switch (dbaseAccess) {
           case 0:
                logPermissionFailure(0, "setLookAndFeel",null);
                return ;

          case 1:
                PolicyEngine.assertPermission(PermissionID.SYSTEM);
                try {
                    // The look and feel is applied only in mode 1. updateComponentTreeUI is needed
                    // so components of jport that already exist switch to the new look.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName() );
                    SwingUtilities.updateComponentTreeUI(jport);
                } catch (Exception ex) {
       		     logPermissionFailure(1, "setLookAndFeel",ex);
       		     ex.printStackTrace();
           }
                break;

          default:
               // only supported on the MS VM
               logPermissionFailure(0, "setLookAndFeel",null);
               break;

        }
}

/**
 * Returns 1 only when every listed file was copied. Returns 0 when denied, when any copy failed,
 * or when an exception stopped the loop; files after a thrown exception are not copied.
 */
public static int setUpClientEnvironment(URLInfo OtherSvr, String[] fnames) {

String filePath;
int  nReturn  = 0;
int  nFailed  = 0;
int  lcCounter = 0;
InputStream IniStream;
epicNetLib jhl;

    int    dbaseAccess = 0;
    //   0 = explicit permissions denied by browser
    //   1 = assert security permissions (MS VM)
    //   2 = explicit permission check (non-MS VM)
    dbaseAccess = ValidateAccess(1);
    // Mode 2 falls to default with no check here. ReadWriteBinary makes its own write check for
    // each target file.
    switch (dbaseAccess) {
        case 0:
           logPermissionFailure(0, "setUpClientEnvironment",null);
           return nReturn;

        case 1:
           // for confirmed MSVM attach security permissions
           PolicyEngine.assertPermission(PermissionID.SYSTEM);
           break;

        default:
           // no matching case
           break;

    }

      filePath = OtherSvr.getFilePath();

     try
     {

	   jhl = new epicNetLib(OtherSvr, null);

      lcCounter = 0;
      

      // copy each file from the server's /jsetup/ directory to the local file path
      while(lcCounter < fnames.length)  {

         if(filePath != null)
         {

           // filePath is used as a prefix, so it must end with a separator. For example,
           // C:\portal\ plus setup.ini gives C:\portal\setup.ini.
           IniStream  = jhl.GetFileBinary("/jsetup/" + fnames[lcCounter]);
           if( ReadWriteBinary(IniStream, filePath + fnames[lcCounter]) == 0)
            	nFailed++;
           jhl.Close(IniStream);
        	}

        lcCounter++;

     }
     
      // success only if no file failed
      if(nFailed == 0)
         nReturn = 1;
     }
     catch (Exception OurOops) {
                  logPermissionFailure(1, "setUpClientEnvironment",OurOops);
                  OurOops.printStackTrace();
                  nReturn = 0;
     }

return nReturn  ;
}

// Returns true if a file could not be deleted.
public static boolean uninstallClient(String[] fnames) {

        // Becomes true only when a delete returned false or a SecurityException stopped the loop.
        // Missing files and null entries are reported or skipped without counting as failures.
        boolean  anyFailed = false;
        String  strTmp = "???";

        File fdisk;
        String optMsg;

        int    dbaseAccess = 0;
        //   0 = explicit permissions denied by browser
        //   1 = assert security permissions (MS VM)
        //   2 = explicit permission check (non-MS VM)
        dbaseAccess = ValidateAccess(1);
        // Mode 2 falls to default. The delete permission is checked for each file inside the loop
        // instead.
        switch (dbaseAccess) {
            case 0:
               logPermissionFailure(0, "uninstallClient",null);
               return anyFailed;

            case 1:
               // for confirmed MSVM attach security permissions
               PolicyEngine.assertPermission(PermissionID.SYSTEM);
               break;

            default:
               // no matching case
               break;

        }



        try
        {
            for(int j = 0; j < fnames.length; j++) {
                    strTmp = fnames[j];
                if (strTmp != null) {
                    fdisk = new File(strTmp);
                    optMsg = null;

                    if(fdisk == null)
                         optMsg = "bad path name";
			else {
           			// The absolute path is used both for the message and for the delete permission
           			// check.
           			strTmp = fdisk.getAbsolutePath();
           			if (fdisk.exists() == false)
                                optMsg = "file not existing";
           			else {
                                AccessController.checkPermission(new FilePermission(
                                   strTmp, "delete"));
                             if(fdisk.delete() == false) {
                                   optMsg = "file not deleted";
                                   anyFailed = true;
           			  }
                    		}
                        }

                    if(optMsg != null)
                         System.out.println("uninstallClient file " + strTmp + " - " + optMsg);
                }
            }  // end of for files deletion
        }

        catch (SecurityException deleteExcept) {
           logPermissionFailure(2, "uninstallClient",deleteExcept);
           // strTmp still holds the path being handled when the exception was thrown.
           System.out.println("SecurityException in uninstallClient for " + strTmp + ": " +
                        deleteExcept.getMessage() );
           anyFailed = true;
        }
    return anyFailed;
}

}  // end class
