/*
 * Reads and writes Java-serialized objects through either an LxmpConnection or an epicNetLib
 * connection. The constructor used decides which path works: writeObject needs lxmp, while
 * writeObjectShared and releaseSharedFile refuse it with IOException. The int-mode constructor
 * sets whether reads lock the shared file, whether the connection closes after reading, and
 * whether a missing file still takes the lock. The static updateSharedData reads ShareDetails from
 * SHR_FILENAME with a WRITE_SHARED instance, edits it, writes it back over the same open
 * connection and then closes it. Read outcomes are kept in iError and turned into text by
 * getFailureReason.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.JOptionPane;

/** Reads/writes serialized objects through the LXMP or Epic connection **/

public class LxObjectWriter
{
  /**
   * SHR_* values are the whatToDo codes for updateSharedFolder and updateSharedData; this one adds
   * the folder to its owner's shared entries.
   */
  public static final int SHR_ADD_OR_MODIFY = 0;

/** remove folder from shared list */
  public static final int SHR_DELETE = 1;

/** replace top folder from shared list */
  public static final int SHR_MOVED = 2;

/** remove folder/children from shared list **/
  public static final int SHR_REMOVE = 3;

/** add/modify folder from shared list */
  public static final int SHR_INSERT = 4;

  /**
   * updateSharedFolder turns this into SHR_DELETE, checking the previous parent's chain as the old
   * one.
   */
  public static final int SHR_MOVE_DELETED = 5;


  /**
   * readObject prefixes "/" to this path, while writeObjectShared passes it as given.
   */
  public static final String SHR_FILENAME = "profiles/share.bin";

// Access modes
  protected static final int READ = 0;
  /**
   * Mode values for the int constructor; a value outside 0 to 4 leaves every flag false, including
   * bCloseFile.
   */
  protected static final int READ_SHARED = 1;

  protected static final int WRITE = 2;
  protected static final int WRITE_SHARED = 3;

  protected static final int LOCK_ALWAYS = 4;

  /**
   * Shared means reads take the lock; CloseFile means the connection is closed after a successful
   * read; LockWhenMissing means a missing file still takes the lock, with the outcome kept in
   * bLockObtained.
   */
  private boolean bSharedFile, bCloseFile, bLockWhenMissing, bLockObtained;

  private LxmpConnection  lxmp;

  private epicNetLib epn;

  /**
   * True when the caller supplied the Epic connection; readObject then neither opens it nor closes
   * it on error.
   */
  private  boolean bEpicExternal = false;

// Error handling (shared accesses only)
  public String getFailureReason ()
  {
    // Stays null for ERR_OK, ERR_LOCK and ERR_CLASS; the last two have already gone through a
    // dialog with the user.
    String msg = null;

    switch (iError)
    {
        case ERR_OK:
        case ERR_LOCK:
        case ERR_CLASS:
            break;

        case ERR_NOFILE:
            msg = "Global sharing data file missing.";
            break;

        case ERR_OTHER:
            msg = "Error while reading global sharing data file.";
            break;

        case ERR_ARG:
            msg = "Fatal internal error while reading global sharing data file.\nBad argument supplied.";
            break;

        case ERR_EXC:
            msg = "Exception while reading global sharing data file.";
            break;

       default:
            msg = "Unspecified error while retrieving global sharing data file.";
            break;
    }
    return msg;
  } // getFailureReason


  /**
   * epn stays null, so only writeObject applies, and it clears lxmp after one write, so the
   * instance serves a single write.
   */
  public LxObjectWriter(LxmpConnection lxcon)
  {
    lxmp = lxcon;
    bSharedFile = false;
    bCloseFile = true;
    epn = null;
  }


  // Constructor for Epic external
  public LxObjectWriter (epicNetLib epicConn)
  {
    epn = epicConn;
    bSharedFile = true;
    bCloseFile = false;
    bEpicExternal = true;
    lxmp = null;
  }

  /**
   * A new epicNetLib is created here; readObject opens it when the first read happens.
   */
  public LxObjectWriter (int modus)
  {
    epn = new epicNetLib();
    switch (modus)
    {
        case READ:
            bSharedFile = false;
            bCloseFile = true;
            break;

        case READ_SHARED:
            bSharedFile = true;
            bCloseFile = true;
            bLockWhenMissing = true;
            break;

        case WRITE:
            bSharedFile = false;
            bCloseFile = true;
            break;

        case WRITE_SHARED:
            bSharedFile = true;
            bCloseFile = false;
            break;

        case LOCK_ALWAYS:
            bSharedFile = true;
            bCloseFile = true;
            bLockWhenMissing = true;
            break;
    } // switch
    
    lxmp = null;
    
  } // constructor

/**  Adds complete folder to shared list */
  public static String addSharedFolder (Folder folder)
  {
    // Returns null on success, or a message describing the failure.
    return updateSharedData (SHR_ADD_OR_MODIFY, folder, null, null);
  } // addSharedFolder


/** Obtains the lock for the shared data, asking the user whether to retry */
  private boolean obtainLock ()
  {
    // Retries createLock while the user answers Yes. Declining sets ERR_LOCK; an EpicException
    // ends the attempt with the last result and leaves iError unchanged. setEpicLocked is called
    // only when a lock was actually obtained.
    boolean bDone = false;
    
    try
    {
        bDone = epn.createLock();
        while (! bDone)
       {
        if (MessageDialog.yesNoMessage("Read Sharing Data",
        "Unable to obtain lock for global sharing data.\nDo you want to retry?") != JOptionPane.YES_OPTION)
          {
            iError = ERR_LOCK;
            break;
          }
        bDone = epn.createLock();
        } // while
      } 
      catch (EpicException x)
      {
      }
      
      if (bDone == true)
        epn.setEpicLocked();   //it means, it knows a lock is created.
      
      return bDone;
  } // obtainLock


  public Object readObject (String filename)
  {
    // Returns the deserialized object or null. A null filename gives ERR_ARG, and a null result
    // with iError still ERR_OK becomes ERR_OTHER. This covers a failed connection open and a
    // missing file that only took the lock.
    Object theObj = null;
    boolean readok = true;

    if (filename == null)
    {
       iError = ERR_ARG;
       return theObj;
    }
    iError = ERR_OK;
    try
    {
    	boolean bEpic = this.bEpicExternal;
    	
      if (!bEpic)
      	bEpic = epn.openEpicConnection();
      
      if (bEpic)
      {

        if (epn.isServerFile(filename))
        {

          // The lock taken for a shared read is not removed here; releaseSharedFile removes it.
          if (bSharedFile)
            readok = obtainLock();

          if (readok)
          {   

            InputStream is = epn.GetFileBinary("/"+filename);
            ObjectInputStream ois = new ObjectInputStream (is);
            if (ois != null)
            {
              theObj = ois.readObject();
              epn.Close(is);
            }

            // WRITE_SHARED leaves the connection open, so a following writeObjectShared can reuse
            // it.
            if (bCloseFile)
            {
              epn.closeEpicConnection();
              epn = null;
            }
          }

        } // isServerFile

        else if (bLockWhenMissing)
        {
          bLockObtained = obtainLock();
        }

        else
        {
          iError = ERR_NOFILE;
        }
      }
    } // try

  
    catch (InvalidClassException x)
      {
        // Thrown when the stored class does not match the current one; the user is told to remove
        // the file, and config.bin instead gets a note that the default configuration is used.
        if (!bEpicExternal)
        {
          epn.closeEpicConnection();
          epn=null;
        }
        
        String mesg = "Restart after removing file "+filename;
        if (filename.endsWith("config.bin"))
        {
          mesg = "Tree is reconstructed using default configuration file.";
        }
        
        MessageDialog.okMessage("Failure while loading " + filename +" [invalid class " + x.classname +"].\n" + mesg);

        iError = ERR_CLASS;

      } // catch
    
    catch (Exception x)
    {
      if (!bEpicExternal)
      {
        epn.closeEpicConnection();
        epn=null;
      }
      LxmpUtils.ConsMesg ("++ readObject: " + filename + "; exception = " + x.getMessage());
      x.printStackTrace();

      iError = ERR_EXC;
      return null;
    }


    if ((theObj == null) && (iError == ERR_OK))
    {
      iError = ERR_OTHER;
    }
    
    return theObj;
  } // readObject


  public void releaseSharedFile () throws IOException
  {
    // Only Epic-based instances hold a lock to release.
    if (lxmp != null)
      throw new IOException ("Invalid method used.");

    try
    {
      epn.removeLock();
    }
    catch (EpicException x)
    {
      x.printStackTrace();  
    }
  } // releaseSharedFile



  
  private static String updateSharedData (int whatToDo, Folder folder, Folder folderToCheck, Folder oldFolderToCheck)
  {
    String sts = null;

    // WRITE_SHARED both takes the lock while reading and keeps the connection open for the
    // write-back below.
    LxObjectWriter lx = new LxObjectWriter (WRITE_SHARED);
    ShareDetails sd = (ShareDetails) lx.readObject (SHR_FILENAME);

    if (sd != null)
    {
      if (LsPars.DEBUG_MODE)
        sd.listSharingData ("updateSharedData [before]");

      if (whatToDo == SHR_ADD_OR_MODIFY)
      {
        sd.addShareFolder (folder.getFolderOwner(), folder);
      }

      else
      {
  // modify shared objects
        if ((whatToDo == SHR_DELETE) || (whatToDo == SHR_REMOVE))
        {
          // SHR_DELETE removes the folder only if it is marked shared, while SHR_REMOVE removes it
          // unconditionally; both clear its share flag.
          if ((whatToDo == SHR_REMOVE) || (folder.isShare() == true))
          {
            folder.setShare (false);
            sd.rmvShareFolder (folder.getFolderOwner(), folder);
          }
        }

        if (whatToDo != SHR_REMOVE)
        {
  // re-add shared ancestors owned by the current profile
          while (folderToCheck != null)
          {
            // The walk follows getParentFolder up to the root, so every shared ancestor owned by
            // LxPortal.PROFILE is added again; SHR_INSERT does only this step.
            if (((Folder)folderToCheck).isShare() == true)
            {
              if (LxPortal.PROFILE.equals (folderToCheck.getFolderOwner()))
                sd.addShareFolder (LxPortal.PROFILE, (Folder)folderToCheck);
            }
            folderToCheck = (Folder)folderToCheck.getParentFolder();
          }

          if (oldFolderToCheck != null)
          {
            while (oldFolderToCheck != null)
            {
              if ((oldFolderToCheck.isShare() == true) && LxPortal.PROFILE.equals (oldFolderToCheck.getFolderOwner()))
              {
                sd.addShareFolder (LxPortal.PROFILE, oldFolderToCheck);
              }
              oldFolderToCheck = (Folder)oldFolderToCheck.getParentFolder();
            }
          }
        }

        if (whatToDo == SHR_DELETE)
        {
          // SHR_DELETE also unshares the whole subtree breadth-first; the folder itself was
          // already unshared above and is skipped here.
          Folder topNode = folder;

          Enumeration tree = topNode.breadthFirstEnumeration();

          while (tree.hasMoreElements())
          {
            topNode = (Folder)tree.nextElement();
            if (topNode.isShare() == true)
            {
              topNode.setShare (false);
              sd.rmvShareFolder (topNode.getFolderOwner(), topNode);
            }
          }
        }
      }

      if (LsPars.DEBUG_MODE)
        sd.listSharingData ("updateSharedData [after ]");
  
      try
      {
        // The write goes over the connection opened by readObject, and finally closes it even
        // after a failed write.
        lx.writeObjectShared (sd, SHR_FILENAME);
        
      }
      catch (IOException x)
      {
        sts = "Exception while writing shared data ["+ x.getMessage() +"]";
        LxmpUtils.ConsMesg (sts);
        x.printStackTrace();
      }
      finally
      {
        lx.epn.closeEpicConnection();
        lx.epn = null;
      }

    } // if sd
    else
    {
      // A failed read returns getFailureReason, or a generic text for the codes that have none.
      sts = lx.getFailureReason();
      if (sts == null)
        sts = "Failed to read shared data";
    } // no sd

    return sts;

  } // updateSharedData

  public static String updateSharedFolder (Folder folder, int whatToDo)
  {
    // Maps the caller's code to the parent chains to check. SHR_DELETE checks the previous
    // parent's chain, SHR_MOVE_DELETED deletes while checking the current parent as new and the
    // previous parent as old, SHR_MOVED adds the old parent's chain, and other codes pass through.
    int whatTodoDo = whatToDo;
    Folder newFolderToCheck = (Folder)folder.getParentFolder();
    Folder oldFolderToCheck = null;

    if (whatToDo == SHR_DELETE)
    {
      newFolderToCheck = (Folder)folder.getPrevParent ();
    }
    else if (whatToDo == SHR_MOVE_DELETED)
    {
      whatTodoDo = SHR_DELETE;
      oldFolderToCheck = (Folder)folder.getPrevParent ();
    }
    else if (whatToDo == SHR_MOVED)
    {
      oldFolderToCheck = (Folder)folder.getOldParent ();
    }

    return updateSharedData (whatTodoDo, folder, newFolderToCheck, oldFolderToCheck);
  } // updateSharedFolder

  public void writeObject (Object theObj, String filename) throws IOException
  {
    if (lxmp == null)
      throw new IOException ("Invalid method used.");

    // The object is serialized into memory before anything is sent, so a serialization error sends
    // nothing.
    ByteArrayOutputStream baos = new ByteArrayOutputStream ();
    try
    {
      ObjectOutputStream oos = new ObjectOutputStream (baos);
      oos.writeObject (theObj);
      oos.flush();
      oos.close ();

      lxmp.writeFile (filename, "bin", baos);

      // lxmp is cleared on success and failure alike, so any later writeObject on this instance
      // throws.
      lxmp = null;
    }
    catch (IOException x)
    {
      lxmp = null;
      LxmpUtils.ConsMesg ("writeObject " + filename + "failed  ["+ x.getMessage() +"]");
      throw new IOException ("Tree settings could not be saved.");
    }
    
  } // writeObject

/**  Writes shared data via the Epic connection */
  public void writeObjectShared (Object theObj, String file) throws IOException
  {
    // Needs an open epn connection, which readObject leaves open only in WRITE_SHARED mode.
    if (lxmp != null)
      throw new IOException("Invalid method used.");
    
    try
    {
      OutputStream os = epn.WriteFileBinary(file, "binary");
      ObjectOutputStream oos = new ObjectOutputStream(os);
      oos.writeObject(theObj);
      oos.flush();
      oos.close();
      epn.Close(os);

      
    }
    catch (IOException x)
    {
    	 // The original I/O message is replaced by a fixed text.
    	 throw new IOException ("Tree settings could not be saved.");
    }
    
  } // writeObjectShared

// Return values for shared-related functions
  protected static final int ERR_OK = 0;
  protected static final int ERR_LOCK = 1;
  protected static final int ERR_CLASS = 2;
  protected static final int ERR_NOFILE = 3;
  protected static final int ERR_OTHER = 4;
  protected static final int ERR_ARG = 5;
  protected static final int ERR_EXC = 6;

  /**
   * Outcome of the last readObject or obtainLock call, one of the ERR_* codes.
   */
  private int iError;

} // class LxObjectWriter
