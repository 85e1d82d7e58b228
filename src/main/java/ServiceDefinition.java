/*
 * Loads a connection-plan configuration from the ChannelsStore through an LxmpConnection and
 * counts how many connections a caller has selected in each group. Parsing fills three parallel
 * Vectors indexed by group: names, rows of String[] entries, and an Integer flag, where 0 marks a
 * mandatory group and any other value an optional one. Callers match an entry name and instance
 * against rows with selectGroup, selectWithinGroup or targetConnection. They then ask
 * checkMandatoryConnections, checkMinimumConnections or checkOptionalConnections for messages
 * about groups with no selection or with several. getDefinition caches instances by file name and
 * clears their selection counts on reuse.
 */
import java.io.BufferedReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServiceDefinition {
    /**
     * Element i is the Vector of String[] rows for group i. Every row has at least three columns:
     * the entry name, the instance (or "*" for any instance), then the plan names.
     */
    Vector profData = new Vector(5);
    Vector profGroups = new Vector(5);
    Vector profOptional = new Vector(5);
    /**
     * Selections per group, cleared by resetGroups. The file constructor allocates one slot more
     * than there are groups; the copy constructor allocates exactly one per group.
     */
    int[] iCounts;
    /**
     * Counts how often selectGroup matched each group. resetGroups leaves these untouched; only
     * construction and adjustOptional zero them, so checkMinimumConnections can tell a group that
     * never matched from one whose selections were cleared.
     */
    int[] profExistingCounts;
    public String sCurFile = null;

    /**
     * Copies group names, row Vectors and flags by reference, so the copy shares row data with the
     * source. The copy gets its own zeroed counters, sized to the group count.
     */
    public ServiceDefinition(ServiceDefinition sdToCopy) {
        sCurFile = sdToCopy.sCurFile;
        int size = sdToCopy.profGroups.size();
        iCounts = new int[size];
        profExistingCounts = new int[size];
        for (int i = 0; i < size; i++) {
            iCounts[i] = 0;
            profExistingCounts[i] = 0;
            profGroups.addElement(sdToCopy.profGroups.elementAt(i));
            profData.addElement(sdToCopy.profData.elementAt(i));
            profOptional.addElement(sdToCopy.profOptional.elementAt(i));
        }
    }

    /**
     * Reads the named file (default gcplans.txt) line by line. Any read or parse failure is
     * printed and rethrown as a "possibly missing" Exception. A file that yields no group with
     * rows is rejected as "incomplete".
     */
    public ServiceDefinition(String sConfig, LxmpConnection connLogon) throws Exception {
        int i;
        Vector vData = new Vector(5);
        // Rows that appear before any group header are collected under key "0".
        String sKey = "0";
        int iGroupCount = 0, iOptional = 0;
        if (sConfig == null) sConfig = "gcplans.txt";
        try {
            BufferedReader brConfig = connLogon.getFile("/ChannelsStore/" + sConfig);
            String sLine;
            while ((sLine = brConfig.readLine()) != null) {
                sLine = sLine.trim();
                if (sLine.length() <= 0) continue;
                // A header line is '!', then 'group', optional text, ':' and the group name. For
                // example, "!group optional: Fax" yields key "Fax" with flag 1. A header without
                // ':' makes substring throw, which ends in the "possibly missing" exception.
                if (sLine.startsWith("!")) {
                    i = sLine.indexOf("group", 1);
                    if (i <= 0) continue;
                    int j = sLine.indexOf(":", i);
                    // The previous group is closed here, so rows are stored under the key that was
                    // current when they were read. A header followed directly by another header
                    // leaves no entry.
                    if (!vData.isEmpty()) {
                        profGroups.addElement(sKey);
                        profData.addElement(vData);
                        profOptional.addElement(new Integer(iOptional));
                        vData = new Vector(5);
                    }
                    iOptional = 0;
                    if (sLine.substring(i + 5, j).indexOf("optional") > 0) iOptional = 1;
                    if (i > 0) sKey = sLine.substring(j + 1).trim();
                    else {
                        sKey = (new Integer(iGroupCount)).toString();
                        iGroupCount++;
                    }
                    continue;
                }
                // A data line needs at least three ';'-separated fields, otherwise it is skipped.
                // The second field may list several instances separated by '|', and each becomes
                // its own row: "A;x|y;P1" stores {A,x,P1} and {A,y,P1}.
                StringTokenizer stToken = new StringTokenizer(sLine, ";", false);
                int iAllData = stToken.countTokens();
                if (iAllData < 3) continue;
                String[] saInputLine = new String[iAllData];
                for (i = 0; i < iAllData; i++) saInputLine[i] = stToken.nextToken();
                StringTokenizer stDataSet = new StringTokenizer(saInputLine[1], "|", false);
                while (stDataSet.hasMoreTokens()) {
                    String[] saItem = new String[iAllData];
                    saItem[0] = saInputLine[0].trim();
                    saItem[1] = stDataSet.nextToken().trim();
                    for (i = 2; i < iAllData; i++) saItem[i] = saInputLine[i].trim();
                    vData.addElement(saItem);
                }
            }
            // Flushes the last group, which no later header closes.
            if (!vData.isEmpty()) {
                profGroups.addElement(sKey);
                profData.addElement(vData);
                profOptional.addElement(new Integer(iOptional));
            }
            sCurFile = sConfig;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Configuration file ChannelsStore/" + sConfig + " possibly missing.");
        }
        if (profGroups.size() > 0) {
            // The extra slot beyond the group count is reachable only through deselectGroup, which
            // checks against the array length.
            iCounts = new int[profGroups.size() + 1];
            profExistingCounts = new int[profGroups.size() + 1];
        } else throw new Exception("Configuration file ChannelsStore/" + sConfig + " incomplete.");
        for (i = 0; i < profExistingCounts.length; i++) profExistingCounts[i] = 0;
        resetGroups();
    }

    /**
     * Stores 1 in the group's flag when bMandatory is true and 0 otherwise. It then zeroes both
     * the existing and the selection counts of every group. An unknown group name only logs a
     * message.
     */
    public void adjustOptional(String sGroup, boolean bMandatory) {
        int iGroup = findGroup(sGroup);
        if (iGroup >= 0) {
            int iOptional = 0;
            if (bMandatory) iOptional = 1;
            profOptional.setElementAt(new Integer(iOptional), iGroup);
            for (int i = 0; i < profExistingCounts.length; i++) profExistingCounts[i] = 0;
            resetGroups();
        } else LxmpUtils.ConsMesg("Connection group " + sGroup + " not found");
    }

    /**
     * Looks only at groups with flag 0 and no selection, so only the "has to be selected or
     * created" message can arise. Returns null when there is no message. iOption 0 gives one
     * combined string; any other value gives the names of those groups.
     */
    public String[] checkMandatoryConnections(int iOption) {
        String sMsg, sMsgAll = "", sMessages[] = null;
        Vector vMandatoryGroups = new Vector();
        for (int i = 0; i < profOptional.size(); i++) {
            if (iCounts[i] == 0) {
                if (((Integer) profOptional.elementAt(i)).intValue() == 0) {
                    String sGname = (String) profGroups.elementAt(i);
                    sMsg = null;
                    switch (iCounts[i]) {
                        case 0:
                            sMsg = "Mandatory connection of type " + sGname + " has to be selected or created.\n";
                            vMandatoryGroups.addElement(sGname);
                            break;
                        case 1:
                            break;
                        default:
                            sMsg = "Exactly one connection of type " + sGname + " needs to be selected.\n";
                    }
                    if (sMsg != null) sMsgAll += sMsg;
                }
            }
        }
        if (sMsgAll.length() <= 0) return (null);
        if (iOption == 0) {
            sMessages = new String[1];
            sMessages[0] = sMsgAll;
        } else {
            if (vMandatoryGroups.size() > 0) {
                sMessages = new String[vMandatoryGroups.size()];
                for (int i = 0; i < sMessages.length; i++) sMessages[i] = (String) vMandatoryGroups.elementAt(i);
            }
        }
        return (sMessages);
    }

    /**
     * For each flag-0 group with no current selection, reports "not existing" if selectGroup has
     * not matched it since the counts were last zeroed, and "has to be selected or created"
     * otherwise. Returns null when nothing is reported.
     */
    public String checkMinimumConnections() {
        String sMsg, sMsgAll = "";
        for (int i = 0; i < profOptional.size(); i++) {
            if (iCounts[i] == 0) {
                if (((Integer) profOptional.elementAt(i)).intValue() == 0) {
                    String sGname = (String) profGroups.elementAt(i);
                    if (profExistingCounts[i] == 0) {
                        sMsg = "Mandatory connection of type " + sGname + " not existing.\n";
                        sMsgAll += sMsg;
                    } else {
                        sMsg = "Mandatory connection of type " + sGname + " has to be selected or created.\n";
                        sMsgAll += sMsg;
                    }
                }
            }
        }
        if (sMsgAll.length() > 1) return (sMsgAll);
        else return (null);
    }

    /**
     * Covers groups with a nonzero flag. No selection and more than one selection each add a line;
     * exactly one adds nothing. Returns null when every such group has exactly one selection.
     */
    public String checkOptionalConnections() {
        String sMsg, sMsgAll = "";
        for (int i = 0; i < profOptional.size(); i++) {
            if (((Integer) profOptional.elementAt(i)).intValue() != 0) {
                String sGname = (String) profGroups.elementAt(i);
                sMsg = null;
                switch (iCounts[i]) {
                    case 0:
                        sMsg = "No " + sGname + " connection selected.\n";
                        break;
                    case 1:
                        break;
                    default:
                        sMsg = "Multiple " + sGname + " connections selected.\n";
                }
                if (sMsg != null) sMsgAll += sMsg;
            }
        }
        if (sMsgAll.length() > 1) return (sMsgAll);
        else return (null);
    }

    /**
     * Undoes one selection without going below zero. Indexes out of range are ignored, and
     * profExistingCounts is left alone.
     */
    public void deselectGroup(int iNo) {
        if (iNo >= 0 && iNo < iCounts.length) {
            if (iCounts[iNo] > 0) iCounts[iNo]--;
        }
    }

    /**
     * Compares case-insensitively; the first match wins and -1 means absent. A null sGroup throws
     * NullPointerException.
     */
    public int findGroup(String sGroup) {
        for (int i = 0; i < profGroups.size(); i++) {
            if (sGroup.equalsIgnoreCase((String) profGroups.elementAt(i))) return (i);
        }
        return (-1);
    }

    /**
     * Reuses a cached definition whose file name equals sConf, clearing its selections first.
     * Otherwise it loads the file and appends the result to vConfigurations. If loading fails, it
     * returns null and caches nothing.
     */
    public static ServiceDefinition getDefinition(String sConf, Vector vConfigurations, LxmpConnection connection) {
        ServiceDefinition sd = null;
        for (int i = 0; i < vConfigurations.size(); i++) {
            sd = (ServiceDefinition) vConfigurations.elementAt(i);
            if (sd.sCurFile.equals(sConf)) {
                sd.resetGroups();
                return (sd);
            }
        }
        try {
            sd = new ServiceDefinition(sConf, connection);
        } catch (Exception e) {
            e.printStackTrace();
            sd = null;
        }
        if (sd != null) vConfigurations.addElement(sd);
        return (sd);
    }

    public String getGroupName(int iN) {
        if (profGroups != null && iN >= 0 && iN < profGroups.size()) {
            return ((String) profGroups.elementAt(iN));
        } else return null;
    }

    public int getNumberOfGroups() {
        int iRet = 0;
        if (profGroups != null) iRet = profGroups.size();
        return (iRet);
    }

    /**
     * Scans every group. The break leaves only the inner loop, so when several groups hold a
     * matching row, the last such group's plan is returned.
     */
    public String getPlanName(String sPlanEntry, String sPlanInst, int iPlanSubType) {
        int i;
        String sPlanName = null;
        for (i = 0; i < profGroups.size(); i++) {
            if (profData.elementAt(i) != null) {
                Vector vGroupData = (Vector) profData.elementAt(i);
                for (int j = 0; j < vGroupData.size(); j++) {
                    String[] saItem = (String[]) vGroupData.elementAt(j);
                    if (saItem[0].equalsIgnoreCase(sPlanEntry) &&
                            (saItem[1].equals("*") || saItem[1].equalsIgnoreCase(sPlanInst))) {
                        sPlanName = getSpecifiedPlan(saItem, iPlanSubType);
                        break;
                    }
                }
            }
        }
        return (sPlanName);
    }

    /**
     * Plan columns start at index 2: iIn of 0 or less reads column 2, iIn 1 reads column 3, and so
     * on. Returns null when the row is too short. For example, row {A,*,P1,P2} with iIn 1 gives
     * P2.
     */
    private String getSpecifiedPlan(String[] saItem, int iIn) {
        int i = 2;
        String sPlan = null;
        if (iIn > 0) i = iIn + i;
        if (i < saItem.length) sPlan = saItem[i];
        return (sPlan);
    }

    /**
     * Returns the index of the first group with a nonzero flag and no selection, or -1.
     */
    public int moreOptionalConnections() {
        int iRet = -1;
        for (int i = 0; i < profOptional.size(); i++) {
            if (((Integer) profOptional.elementAt(i)).intValue() != 0 && iCounts[i] == 0) {
                iRet = i;
                break;
            }
        }
        return (iRet);
    }

    /**
     * Returns the group's flag, or -1 for an index outside the groups.
     */
    public int optionalGroup(int iN) {
        int iRet = -1;
        if (iN >= 0 && iN < profGroups.size()) iRet = ((Integer) profOptional.elementAt(iN)).intValue();
        return (iRet);
    }

    /**
     * Clears only the selection counts, so existing counts persist when getDefinition reuses a
     * cached definition.
     */
    public void resetGroups() {
        for (int i = 0; i < iCounts.length; i++) iCounts[i] = 0;
    }

    /**
     * Picks the first group holding a row for the entry and instance. It passes subtype -1, so any
     * matching row counts, because every stored row has a column 2. It bumps both counters and
     * returns the group index. If nothing matches, it returns -1 and touches no counter.
     */
    public int selectGroup(String sPlanEntry, String sPlanSName, int iRet) {
        int iFoundGroup = -1;
        for (int i = 0; i < profGroups.size(); i++) {
            if (selectWithinGroup(sPlanEntry, sPlanSName, i, -1) != null) {
                iFoundGroup = i;
                break;
            }
        }
        if (iFoundGroup >= 0) {
            iCounts[iFoundGroup]++;
            profExistingCounts[iFoundGroup]++;
            // mode 0 returns the selection index within the group instead of the group index
            if (iRet == 0) iFoundGroup = iCounts[iFoundGroup] - 1;
        }
        return (iFoundGroup);
    }

    /**
     * The first row whose entry matches case-insensitively and whose instance is "*" or matches
     * decides the result; later rows are not tried. With a subtype of 0 or more, an empty plan
     * column yields null. An iGroup outside the groups throws from elementAt.
     */
    public String selectWithinGroup(String sPlanEntry, String sPlanSName, int iGroup, int iPlanSubType) {
        String sPlan = null;
        if (profData.elementAt(iGroup) == null) return (sPlan);
        Vector vGroupData = (Vector) profData.elementAt(iGroup);
        for (int j = 0; j < vGroupData.size(); j++) {
            String[] saItem = (String[]) vGroupData.elementAt(j);
            if (saItem[0].equalsIgnoreCase(sPlanEntry)) {
                if (saItem[1].equals("*") || saItem[1].equalsIgnoreCase(sPlanSName)) {
                    sPlan = getSpecifiedPlan(saItem, iPlanSubType);
                    if (iPlanSubType >= 0 && sPlan != null) if (sPlan.length() <= 0) sPlan = null;
                    break;
                }
            }
        }
        return (sPlan);
    }

    /**
     * Matches rows the same way as selectWithinGroup but only reports whether such a row exists. A
     * group number outside the loaded groups returns false instead of throwing.
     */
    public boolean targetConnection(String sPlanEntry, String sPlanName, int iGroupNo) {
        boolean bRet = false;
        if (iGroupNo < 0 || iGroupNo >= profData.size()) return (bRet);
        Vector vGroupData = (Vector) profData.elementAt(iGroupNo);
        for (int j = 0; j < vGroupData.size(); j++) {
            String[] saItem = (String[]) vGroupData.elementAt(j);
            if (saItem[0].equalsIgnoreCase(sPlanEntry)) {
                if (saItem[1].equals("*") || saItem[1].equalsIgnoreCase(sPlanName)) {
                    bRet = true;
                    break;
                }
            }
        }
        return (bRet);
    }
}
