/*
 * Picks connection folders out of a fixed array by their profile's template, compared ignoring
 * case, and optionally by type; null array entries are skipped. The two-argument
 * getConnectionOfType also expands wildcard entries: a profile whose type is "*" yields a clone
 * given a new profile with the requested template and type, at most one per plan name.
 * getConnectionFoldersOfType and the one-argument getConnectionOfType return an empty array when
 * nothing matches, while the two-argument lookup returns null.
 */
import java.util.Enumeration;
import java.util.Vector;

public class ConnectionFilter {

    ConnectionFolder[] clist;

    // Constructor
    public ConnectionFilter(ConnectionFolder[] clist) {
        this.clist = clist;
    }

    /**
     * Linear scan over the entries collected so far, comparing plan names case-sensitively.
     */
    private boolean alreadyPlanPresent(Vector vs, String planName) {
        for (int i = 0; i < vs.size(); i++) {
            ConnectionService cs1 = (ConnectionService) vs.elementAt(i);
            if (cs1.getPlanName().equals(planName)) {
                return true;
            }
        }
        return false;
    }

    // search for a specific type of connection folders in the given folderlist
    public ConnectionFolder[] getConnectionFoldersOfType(String temp) {
        Vector vc = new Vector();
        ConnectionFolder cf;
        Profile prf;
        String prf_temp;

        for (int i = 0; i < clist.length; i++) {
            if (clist[i] == null) {
                continue;
            }
            cf = clist[i];
            prf = cf.getConnectionProfile();
            // The folder's profile is read without a null check; an entry whose template is null
            // is skipped.
            prf_temp = prf.getProfileTemplate();
            if (prf_temp == null) {
                continue;
            }
            if (prf_temp.equalsIgnoreCase(temp)) {
                vc.addElement(cf);
            }
        }

        int cntr = 0;
        ConnectionFolder[] cfs = new ConnectionFolder[vc.size()];
        for (Enumeration e = vc.elements(); e.hasMoreElements();) {
            cfs[cntr] = (ConnectionFolder) e.nextElement();
            cntr++;
        }

        return cfs;
    }

    // search for a specific type of connection profile in the given folder list
    public ConnectionService[] getConnectionOfType(String temp, String type) {
        Vector vc = new Vector();
        ConnectionService cf;
        Profile prf;
        String prf_temp, prf_type;

        for (int i = 0; i < clist.length; i++) {
            cf = (ConnectionService) clist[i];
            if (cf == null) {
                continue;
            }
            prf = cf.getConnectionProfile();
            prf_temp = prf.getProfileTemplate();
            prf_type = prf.getProfileType();
            // An entry needs both a template and a type to be considered at all.
            if ((prf_temp != null) && (prf_type != null)) {
                if (prf_temp.equalsIgnoreCase(temp)) {
                    // Wildcard entries are cloned, so the folder in clist keeps its own profile.
                    // The plan check looks at everything already collected: two "*" entries with
                    // plan A and one with plan B yield two clones, one for A and one for B.
                    if (prf_type.equals("*")) {
                        {
                            ConnectionService cs1 = (ConnectionService) cf.clone();
                            boolean planPresent = alreadyPlanPresent(vc, cs1.getPlanName());
                            if (!planPresent) {
                                cs1.setConnectionProfile(new Profile(null, temp, type, null));
                                vc.addElement(cs1);
                            }
                        }



                    } else {
                        // Unlike the plan-name check, the type comparison ignores case.
                        if (type.equalsIgnoreCase(prf_type)) {
                            vc.addElement(cf);
                        }
                    }
                }
            }
        }

        int cntr = 0;
        ConnectionService[] cfs = null;
        // No array is built when nothing matched, so callers get null rather than an empty array.
        if (vc.size() > 0) {
            cfs = new ConnectionService[vc.size()];

            for (Enumeration e = vc.elements(); e.hasMoreElements();) {
                cfs[cntr] = (ConnectionService) e.nextElement();
                cntr++;
            }
        }
        return cfs;
    }

    // search for a specific template of connection profile in the given folder list
    // see ConnectionFilter.getConnectionOfType()
    public ConnectionService[] getConnectionOfType(String temp) {
        // Same selection as getConnectionFoldersOfType, but each match is cast to
        // ConnectionService.
        Vector vc = new Vector();
        ConnectionService cf;
        Profile prf;
        String prf_temp;

        for (int i = 0; i < clist.length; i++) {
            if (clist[i] == null) {
                continue;
            }
            cf = (ConnectionService) clist[i];
            prf = cf.getConnectionProfile();
            prf_temp = prf.getProfileTemplate();
            if (prf_temp == null) {
                continue;
            }
            if (prf_temp.equalsIgnoreCase(temp)) {
                vc.addElement(cf);
            }
        }

        int cntr = 0;
        ConnectionService[] cfs = new ConnectionService[vc.size()];
        for (Enumeration e = vc.elements(); e.hasMoreElements();) {
            cfs[cntr] = (ConnectionService) e.nextElement();
            cntr++;
        }

        return cfs;
    }
}
