/*
 * Stores a linked document's connection settings on top of Folder and builds its link URL from
 * them. Setters for document type, access type, machine, user and folder raise a dirty flag only
 * when the value really changes. resetChanged clears the flag and, if it was set, rebuilds the
 * URL, so callers set fields first and then call it.
 */
import java.applet.AppletContext;

public
class LxDocument extends Folder
{
   public final static int FTP	      = 0;
   public final static int NT		  = 1;
   public final static int EXPERTSYSTEM=2;
   
   public final static int UNIX = 0;
   public final static int SHARED = 1;

   private int docType;
   private int sharetype;
   private String machine;
   private String linkUser;
   private String linkFolder;
   private String linkOS;

   /**
    * Transient, so it is not serialized; true while a URL field changed since the last
    * resetChanged.
    */
   private transient boolean bIsChanged;

   public LxDocument(int iconSize, String path, AppletContext m_context)
   {

	   super(iconSize,path,m_context);
   }

   public LxDocument()
   {
   }

   public void changeURL(String path)
{

   // The portal tree is marked changed only when setLinkURL returns true.
   if (super.setLinkURL(path) )
        LxPortal.LxTreeChanged=true;
}

   public int getAccessType()
{
   return sharetype;
}


   public int getDocType()
{
   return docType;
}

   public String getLinkFolder()
{
   return linkFolder;
}

   public String getLinkOS()
{
   return linkOS;
}

   public String getLinkUser()
{
   return linkUser;
}

   public String getMachine() {
   return machine;
}

   private void makeURL()
{
   StringBuffer sb = new StringBuffer();

   if(docType==NT) 
   {
	   if(sharetype==UNIX)
		   sb.append("ftp://").append(linkUser).append("@").append(machine) 
			.append("/").append(linkFolder);
	   else
		   sb.append("file://").append(machine).append("/").append(linkFolder);
   }
   else if(docType==FTP) 
   {
 	   sb.append("ftp://").append(linkUser).append("@").append(machine)
       .append("/").append(linkFolder);
   }

   setLinkURL(sb.toString());
}

   public boolean resetChanged()
{
   boolean left=bIsChanged;

   bIsChanged=false;

   // The URL is rebuilt only when a tracked field changed.
   if(left)
      makeURL();
   return left;
}


   public void setAccessType(int val)
{
   if(val !=sharetype)
   {
      sharetype=val;
      bIsChanged=true;
   }
}

   public void setDocType(int val)
{
   if(val !=docType)
   {
      docType=val;
      bIsChanged=true;
   }
}

   public void setLinkFolder(String linkFolder){
   if(this.linkFolder ==null || !this.linkFolder.equals(linkFolder))
   {
      this.linkFolder = linkFolder;
      bIsChanged=true;
   }
}


   public void setLinkOS(String val)
{
   // No flag is raised, because the OS is not part of the URL.
   linkOS=val;
}

   public void setLinkUser(String linkUser)
{
   if(this.linkUser==null || !this.linkUser.equals(linkUser))
   {     
	   this.linkUser = linkUser;
	   bIsChanged=true;
   }
}

   public void setMachine(String machine)
{
   if(this.machine ==null || !this.machine.equals(machine))
   { 
	   this.machine=machine;
	   bIsChanged=true;
   }
}

}
