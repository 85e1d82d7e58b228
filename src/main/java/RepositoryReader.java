/*
 * Turns the colon-separated entries of a profile's current repository into ConnectionMonitor or
 * RepObject arrays, and drops entries whose ninth field names a program type the profile does not
 * list. Parsed results stay in static fields. A later request with a matching profile gets fresh
 * copies, and for RepObject the same host and port are also required, so the repository is not
 * read again. The program-type list is also tokenized once per profile and reused. All state is
 * static, so every caller shares one cache.
 */
import java.util.StringTokenizer;
import java.util.Vector;

public class RepositoryReader {

  /**
   * Last parsed monitors, reused while lastQstObj matches; null forces a reload.
   */
  private static ConnectionMonitor[] connmonobj = null;
  private static RepObject[] repobject = null;
  /**
   * Key of the connection repobject was read from, built as host, colon, port.
   */
  private static String sLastId = null;
  private static Profile lastQstObj = null;
  private static Profile lastRepObj = null;
  /**
   * Profile whose program types are held in sPtypes; a null sPtypes after loading means the
   * profile sets no filter.
   */
  private static Profile actProfile=null;
  private static String sPtypes[] = null;
  private final static  String delimiter = new String(":");

  /**
   * Zero-based token positions within a repository entry; field 0 is the tree status and field 8
   * the program type.
   */
  private static final int repCompCol=3;
  private static final int repQuestCol=4;
  private static final int repGroupCol=6;
  private static final int repFolderCol=7;

  /**
   * Returns true when progType is one of the profile's program types, or when the profile gives
   * none. The list is split once and reused until a profile that is not equal arrives, so
   * alternating profiles re-split the string on each change.
   */
  private static boolean checkValidProgramType(Profile profile, String progType){
    int actIndex;
    boolean match=false;

    if(sPtypes==null || actProfile==null || !actProfile.equals(profile)){
      actProfile=null;
      sPtypes=null;
    }
    if(actProfile==null){
      actProfile=profile;
      String tmp = actProfile.getProgTypes();
      if(tmp!=(String)null){
        // Program types are separated by either of the two control characters in this delimiter
        // set, and empty tokens are skipped.
        StringTokenizer st = new StringTokenizer(tmp,new String(new char[] {'\02', '\0'}));
        int size=0;
        if(st!=(StringTokenizer)null){
          size=st.countTokens();
        }
        if(size>0){
          sPtypes=new String[size];
          for (actIndex=0; actIndex<size;actIndex++){
            sPtypes[actIndex]=st.nextToken();
          }
        }
      }
    }
    if(sPtypes==null)// no filter
      return true;

    for(actIndex=0; actIndex<sPtypes.length;actIndex++){
      if(progType.equals(sPtypes[actIndex])){
        match=true;
        break;
      }
    }
    return match;
  }

  /**
   * Used on cache hits: it builds new objects with new strings, so changes to the result do not
   * reach the cached monitors, and it swaps in the caller's owner.
   */
  private static ConnectionMonitor copyQuestion(ConnectionMonitor in, Profile profile, String owner){
    ConnectionMonitor out = new ConnectionMonitor();

    out.setTreeInfo(in.getTreeInfo());
    out.setLxFolderName(new String(in.lxFolderName));
    out.setQuestionComponent(new String(in.getQuestionComponent()));
    out.setMonitorQuestion(new String(in.getMonitorQuestion()));
    out.setQuestionGroup(new String(in.getQuestionGroup()));
    out.setFolderOwner(owner);
    return out;
  }

 private static RepObject copyRepObject(RepObject in){
   return new RepObject(in.getTreeinfo(),in.getTemplate(),in.getType(),
                            in.getComponent(),in.getQuestion(),in.getTimeout(),
                            in.getGroup(),in.getdescription());
}
  /**
   * Keeps only monitors whose tree status equals lstatus (0 off, 1 on, 2 hide, as parsed below)
   * and then reorders them by folder name; no match gives an empty array, not null.
   */
  public static ConnectionMonitor[] getConnectionMonitors(Profile profile, String owner, int lstatus, LxmpConnection conn){
    ConnectionMonitor[] allConns = getConnectionMonitors(profile,owner,conn);
    if(allConns==null)
      return null;

    Vector lConns = new Vector();
    for(int i=0;i<allConns.length;i++){
      if(allConns[i].getTreeInfo() == lstatus){
        lConns.addElement(allConns[i]);
      }
    }
    allConns=new ConnectionMonitor[lConns.size()];
    for(int i=0;i<lConns.size();i++){
      allConns[i]=(ConnectionMonitor)( (ConnectionMonitor) lConns.elementAt(i));
    }
    sortArray(allConns);
    return allConns;

  }


  public static ConnectionMonitor[] getConnectionMonitors(Profile profile, String owner, LxmpConnection conn) {

    String[] repository;
    String[] s = new String[9];

    // Cache hit: a matching profile gets copies of the stored monitors without reading the
    // repository.
    if (lastQstObj != null && connmonobj!=null &&  lastQstObj.matchingProfiles(profile)) {
      ConnectionMonitor[] out = new ConnectionMonitor[connmonobj.length];
      for(int i=0; i<connmonobj.length; i++){
        out[i]=copyQuestion(connmonobj[i], profile, owner);
      }      
      return out;
    }
    // Recorded before the read, so a failed or empty read still marks this profile as last seen;
    // the null connmonobj forces a reload next time.
    lastQstObj=profile;
    connmonobj = null;
    try {

      repository = profile.getCurrentRepository(conn);
      if (repository == null || repository.length <=0) {
        return null;
      }

      connmonobj = new ConnectionMonitor[repository.length];
      int index = 0;

      for (int i = 0; i < repository.length; i++) {

        String tmp = repository[i];
        // insert tree Status if not set
        if (tmp.charAt(0) == ':') {
          // StringTokenizer skips empty fields, so an entry that starts with a colon gets the
          // status "n" to keep the later fields at their column positions; "n" parses as tree on.
          tmp = new StringBuffer().append("n").append(tmp).toString();
        }

        StringTokenizer st = new StringTokenizer(tmp, delimiter);

        // Every slot is rewritten for each entry, so missing trailing fields become null instead
        // of keeping the previous entry's values.
        for (int j = 0; j <= 8; j++) {
          if (st.hasMoreTokens()) {
            s[j] = st.nextToken();
          }
          else {
            s[j] = null;
          }
        }

        // Entries without a program type always pass the filter.
        if(s[8]!=null){
          if(!checkValidProgramType(profile,s[8]))
            continue;
        }

        connmonobj[index]= new ConnectionMonitor();
        int treeStatus=1; // tree ON
        // Example: "d" gives 0, "H" gives 2, and "n" or any other value gives 1.
        if(s[0].equalsIgnoreCase("d")){
          treeStatus=0; //tree off
        }
        else if(s[0].equalsIgnoreCase("h")){
          treeStatus=2; //tree hide
        }
        connmonobj[index].setTreeInfo(treeStatus);
        connmonobj[index].setLxFolderName(s[repFolderCol]);
        connmonobj[index].setQuestionComponent(s[repCompCol]);
        connmonobj[index].setMonitorQuestion(s[repQuestCol]);
        connmonobj[index].setQuestionGroup(s[repGroupCol]);
        connmonobj[index++].setFolderOwner(owner);
      }

      // Filtered entries leave trailing null slots, so the array is cut to the index kept entries,
      // or set to null when none survive.
      if(index<repository.length){// remove NULL entries
        if(index<=0){
          connmonobj = (ConnectionMonitor[])null;
        }
        else{
          Vector lConns = new Vector(index);
          for(int i=0;i<index;i++){
            lConns.addElement(connmonobj[i]);
          }
          connmonobj=new ConnectionMonitor[index];
          for(int i=0;i<index;i++){
            connmonobj[i]=(ConnectionMonitor)((ConnectionMonitor)lConns.elementAt(i));
          }
        }
      }

      // On a miss the cached array itself is returned, while later hits return copies.
      return connmonobj;
    }
    catch (JHLException e) {
      e.printStackTrace();
      System.out.println(e.getMessage());
      // After a read error the array is returned as it stands, possibly null.
      return connmonobj;
    }
  }

  /**
   * Each RepObject holds the first eight fields in order, with the same program-type filter
   * applied.
   */
  public static RepObject[] getRepObjects(Profile profile, LxmpConnection conn) {

    String[] repository;
    String[] s = new String[9];


   String sId = new StringBuffer().
        append(conn.getHostAndIP()).
        append(":").
        append(conn.getPort()).
        toString();
    if(lastRepObj!=null && repobject!=null &&
         sId.equals(sLastId) &&
         lastRepObj.matchingProfiles(profile)){
       RepObject out[]=new RepObject[repobject.length];
       for(int i=0; i<repobject.length; i++){
         out[i] = copyRepObject(repobject[i]);
       }
       return out;
     }
    Vector vRepObj = new Vector();
    lastRepObj = profile;
    sLastId=sId;
    repobject = null;

    try {
      repository = profile.getCurrentRepository(conn);
      if (repository==null)
        return null;

      repobject = new RepObject[repository.length];
      if (repobject == null) {
        return repobject;
      }

      for (int i = 0; i < repository.length; i++) {
        String tmp = repository[i];
        // insert treeStatus if not set
        if(tmp.charAt(0)== ':')
          tmp = new StringBuffer().append("n").append(tmp).toString();

        StringTokenizer st = new StringTokenizer(tmp, delimiter);

        for (int j = 0; j <= 8; j++) {
          if (st.hasMoreTokens()) {
            s[j] = st.nextToken();
          }
          else {
            s[j] = null;
          }
        }
        if(s[8]!=null){
          if(!checkValidProgramType(profile,s[8]))
            continue;
        }
        vRepObj.addElement(new RepObject(s[0],s[1],s[2],s[3],s[4],s[5],s[6],s[7]));
      }
    }
    catch (JHLException e) {
      // A read error keeps the entries collected before it.
      e.printStackTrace();
    }
    // No entries, whether the repository was empty or all of them were filtered out, yields null
    // and clears the cache.
    if( vRepObj.size()<=0){
      repobject = null;
      return null;
    }
    repobject = new RepObject[vRepObj.size()];
    for (int i=0;i<vRepObj.size();i++){
      repobject[i] = (RepObject) vRepObj.elementAt(i);
    }
    return repobject;
  }

  /**
   * Works in place: for each position, the name held there at the start of the pass is compared
   * with every element, and the two are swapped whenever that name is not greater. Every element
   * must be an LxFolder.
   */
  private static void sortArray(Object[] array) {
    Object tempVal = null;
    for (int i=0;i<array.length;i++){
      String xMax = (String)((LxFolder)array[i]).lxFolderName;
      for(int y=0;y<array.length;y++){
        if (xMax.compareTo(((LxFolder)array[y]).lxFolderName)<=0){
          tempVal = array[i];
          array[i]=array[y];
          array[y]=tempVal;
        }
      }
    }
  }

}
