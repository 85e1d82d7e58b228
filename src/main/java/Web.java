import java.applet.AppletContext;

/**
 * This class contains all the functionality required to represent an LxPortal
 * Web in the LxPortal Tree View.
 */
public class Web extends Folder
{
   /**
    * Values stored as webType. The type passed to Folder is always APPLICATION.
    */
   public static final int LINK = 1;
   public static final int APPLICATION = 2;
   private boolean cache;
   private int webType;

   /**
    * Constructor for a node of unspecified type and with default value.
    */
   public Web()
   {
      // webType stays 0, which is neither LINK nor APPLICATION, and cache stays false.
      setFolderType(APPLICATION);
   }

   /**
    * Constructor for a node of the specified type and with default value.
    * @param    folderIcon  an int specifying the Web type
    * @param    folderName  a String specifying the Web name
    * @param    isCacheable a boolean specifying if the Web is cacheable or not
    */
   public Web(int folderIcon, String folderName, AppletContext context, boolean isCacheable)
   {
      // The three-argument constructor runs first; the cache flag is set afterwards.
      this(folderIcon,folderName,context);
      cache = isCacheable;
   }

   /**
    * Constructor for a node of the specified type and with default value.
    * @param    folderIcon  an int specifying the Web type
    * @param    folderName  a String specifying the Web name
    */
   public Web(int folderIcon, String folderName, AppletContext context)
   {
      // The folder type is fixed to APPLICATION whatever folderIcon holds. folderIcon is kept only
      // in webType.
      super(APPLICATION, folderName,context);
      webType = folderIcon;
   }

   /**
    * Returns a flag whether the derived Web is Cacheable or not.
    * @return    a boolean
    */
   public boolean getCache()
   {
      return cache;
   }

   /**
    * Sets the cacheable status of the Web represented by this node.
    * @param    newCache a boolean specifying the cacheable status of the Web
    * @return    true if the status changed, false otherwise
    */
   public boolean setCache(boolean newCache)
   {
      // Reports true only on an actual change, so callers can tell a no-op apart.
      boolean success = false;
      if (cache != newCache)
      {
         cache = newCache;
         success = true;
      }
      return success;
   }
}
