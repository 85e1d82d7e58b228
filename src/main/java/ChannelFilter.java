/*
 * Picks from a fixed Channel array those whose type code matches.
 */
import java.util.Vector;

public class ChannelFilter {

   Channel[] clist;

   public ChannelFilter(Channel[] clist) {
      this.clist = clist;
   }

   /**
    * Returns null, not an empty array, when no channel matches.
    */
   public Channel[] getChannelOfType(int ctype) {
	Vector a1 = new Vector();
	for(int i=0;i<clist.length;i++)
	{
		if(clist[i].getChannelType()== ctype)
			a1.addElement(clist[i]);
	}
	if(a1 == null || a1.size() == 0)
		return null;
	Channel[] cl = new Channel[a1.size()];
	for(int i=0;i<cl.length;i++)
		cl[i] = (Channel)a1.elementAt(i);

return cl;
   }
}
