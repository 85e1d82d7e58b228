/*
 * Caches arrays of RepObject per connection so that repeated requests for the same profile skip
 * reading the repository. The connections Vector and the qData array are parallel: slot i of qData
 * holds the cached result for connection i, and every method keeps their lengths equal.
 * setConnections must be called first, since lookups only find and store entries for connections
 * it installed. When the connection list changes, cached arrays follow their profiles to new
 * positions.
 */
import java.awt.Cursor;
import java.util.Vector;

public class RepCache
{

    public RepCache()
    {
        qData = new Object[0];
        connections = new Vector();
    }

    public void clearCache()
    {
        qData = new Object[0];
        connections = new Vector();
    }

    /**
     * Returns the first non-null cached entry whose connection profile matches. Otherwise it reads
     * from the repository under a wait cursor (AWT type 3) and caches any non-null result.
     */
    public Object findCachedQuestions(Profile appProfile, LxmpConnection inpConnection)
    {
        if(connections != null && connections.size() > 0)
        {
            for(int i = 0; i < connections.size(); i++)
                if(qData[i] != null && appProfile.matchingProfiles(((ConnectionFolder)connections.elementAt(i)).getConnectionProfile()))
                    return qData[i];

        }
        LxPortal.parentFrame.setCursor(new Cursor(3));
        RepObject data[] = RepositoryReader.getRepObjects(appProfile, inpConnection);
        LxPortal.parentFrame.setCursor(LxPortal.LxCursor);
        if(data != null)
            setCachedQuestions(appProfile, data);
        return data;
    }

    /**
     * Stores the array in every slot whose profile matches, so connections sharing a profile share
     * one array. With no connections nothing is stored.
     */
    private void setCachedQuestions(Profile appProf, RepObject inpData[])
    {
        if(connections != null && connections.size() > 0)
        {
            for(int i = 0; i < connections.size(); i++)
            {
                Profile aProf = ((ConnectionFolder)connections.elementAt(i)).getConnectionProfile();
                if(aProf != null && aProf.matchingProfiles(appProf))
                    qData[i] = inpData;
            }

            return;
        }
        return;
    }

    /**
     * Each new connection takes the cache of the first old connection whose profile is equal or
     * matching, or null if there is none. A null or empty list clears everything.
     */
    public void setConnections(Vector inpConnections)
    {
        if(inpConnections != null && inpConnections.size() > 0)
            if(connections != null && connections.size() > 0)
            {
                Object newData[] = new Object[inpConnections.size()];
                for(int i = 0; i < newData.length; i++)
                {
                    newData[i] = null;
                    Profile prof = ((ConnectionFolder)inpConnections.elementAt(i)).getConnectionProfile();
                    for(int j = 0; j < connections.size(); j++)
                    {
                        Profile aProf = ((ConnectionFolder)connections.elementAt(j)).getConnectionProfile();
                        if(aProf == null || !prof.equals(aProf) && !prof.matchingProfiles(aProf))
                            continue;
                        newData[i] = qData[j];
                        break;
                    }

                }

                qData = newData;
                connections = inpConnections;
            } else
            {
                qData = new Object[inpConnections.size()];
                for(int i = 0; i < qData.length; i++)
                    qData[i] = null;

                connections = inpConnections;
            }
        else
            clearCache();
    }

    private Vector connections;
    private Object qData[];
}
