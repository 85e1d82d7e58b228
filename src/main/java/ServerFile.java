/*
 * Turns directory-listing lines of the form "type;name;size;timestamp" into ServerFile objects and
 * then into a table of type code and name, optionally filtered by a "*" wildcard mask. The public
 * serverFileList is the entry point: it parses through the private overload, filters with
 * filteredServerFiles and compareStrings, and returns null when parsing fails or nothing remains.
 */
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServerFile {
  private int Attribute;
  /**
   * Attribute codes for directory and file entries; STR_DIR and STR_FILE are the matching type
   * codes in the returned table.
   */
  public static int DIRECTORY = 1;
  private String DateTimeStamp;
  public static int FILE = 0;
  private String Name;
  public static final String STR_DIR = "d";
  public static final String STR_FILE = "f";
  private long Size;

  public ServerFile(int Attribute, String Name, long Size, String DateTimeStamp) {
    this.Attribute = Attribute;
    this.Size = Size;
    this.Name = Name;
    this.DateTimeStamp = DateTimeStamp;
  }

  /**
   * Size -1 and a null name and stamp mark an entry not yet filled in by the parser.
   */
  public ServerFile() {
    this.Attribute = 0;
    this.Size = (long) -1;
    this.Name = null;
    this.DateTimeStamp = null;
  }

  /**
   * Walks the mask left to right. Outside a matching run (iPass 0) string characters are skipped
   * until one equals the mask character, so the mask is anchored at neither end: "a*c" accepts
   * "abc", "xabc" and "abcd". A mismatch inside a run restarts the mask at the run start and the
   * string one past where the run began. The result is false only when the string ends before the
   * mask, e.g. "ab" against "a*c".
   */
  private static boolean compareStrings(String str, String mask, char wildcard) {
    int iMsk = 0;
    int iStr = 0;
    char curStr;
    char curMask;
    int iPass = 0;
    int iPrevFail = 0;
    int iPrev = 0;
    while (iMsk < mask.length()) {
      if (iStr >= str.length()) {
        iPass = -1;
        break;
      }
      curStr = str.charAt(iStr);
      curMask = mask.charAt(iMsk);
      if (iPass == 0) {
        if (curMask == wildcard) {
          iMsk++;
        }
        else if (curStr == curMask) {
          iPass = 1;
          iPrev = iMsk;
          iPrevFail = iStr;
          iMsk++;
          iStr++;
        }
        else {
          iStr++;
        }
      }
      else {
        if (curMask == wildcard) {
          iPass = 0;
          iMsk++;
        }
        else if (curStr == curMask) {
          iMsk++;
          iStr++;
        }
        else {
          iPass = 0;
          iMsk = iPrev;
          iStr = iPrevFail + 1;
        }
      }
    }
    if (iPass == -1) {
      return false;
    }
    return true;
  }

  /**
   * Keeps the entries whose names match strMask; "*" keeps every entry without calling
   * compareStrings.
   */
  private static Vector filteredServerFiles(Vector vServerFiles, String strMask) {
    Vector vFiltered = new Vector();
    ServerFile cFile;
    for (int i = 0; i < vServerFiles.size(); i++) {
      cFile = (ServerFile) vServerFiles.elementAt(i);
      if (strMask.equals("*") || compareStrings(cFile.getName(), strMask, '*')) {
        vFiltered.addElement(cFile);
      }
    }
    return vFiltered;
  }

  public int getAttribute() {
    return this.Attribute;
  }

  public String getDateTimeStamp() {
    return this.DateTimeStamp;
  }

  public String getName() {
    return this.Name;
  }

  public long getSize() {
    return this.Size;
  }

  /**
   * A null or "*" filter keeps all entries; each row is {"d" or "f", name}. Returns null when the
   * lines are null, fail to parse or leave no match.
   */
  public static String[][] serverFileList(Vector vFiles, String strFilter) {
    String[][] asFiles = null;
    Vector vList = serverFileList(vFiles);
    if (vList == null) {
      return null;
    }
    if (strFilter != null && !strFilter.equals("*")) {
      vList = filteredServerFiles(vList, strFilter);
      if (vList == null || vList.size() <= 0) {
        return null;
      }
    }
    asFiles = new String[vList.size()][2];
    ServerFile cFile;
    for (int i = 0; i < asFiles.length; i++) {
      cFile = (ServerFile) vList.elementAt(i);
      asFiles[i][0] = STR_FILE;
      if (cFile.getAttribute() == DIRECTORY) {
        asFiles[i][0] = STR_DIR;
      }
      asFiles[i][1] = cFile.getName();
    }
    return asFiles;
  }

  /**
   * Any line with fewer than four tokens or a size that is not a long makes the whole result null,
   * as does empty input. A type token starting with F or f marks a file and anything else a
   * directory, e.g. "d;docs;0;stamp" becomes a directory named docs.
   */
  private static Vector serverFileList(Vector vResult) {
    if (vResult == null) {
      return null;
    }
    Vector vFlist = new Vector();

    int i = 0;
    while (i < vResult.size()) {
      StringTokenizer brkLine = new StringTokenizer( (String) vResult.
          elementAt(i), ";");
      try {
        ServerFile cFile = new ServerFile();
        String strType = brkLine.nextToken();
        if ( (strType.charAt(0) == 'F') || (strType.charAt(0) == 'f')) {
          cFile.setAttribute(FILE);
        }
        else {
          cFile.setAttribute(DIRECTORY);
        }
        cFile.setName(brkLine.nextToken());
        cFile.setSize(Long.parseLong(brkLine.nextToken()));
        cFile.setDateTimeStamp(brkLine.nextToken());
        vFlist.addElement(cFile);
        i++;
      }
      catch (NoSuchElementException nsee) {
        return null;
      }
      catch (Exception e) {
        return null;
      }
    }
    if (vFlist.size() <= 0) {
      return null;
    }
    return vFlist;
  }

  public void setAttribute(int Attribute) {
    this.Attribute = Attribute;
  }

  public void setDateTimeStamp(String DateTimeStamp) {
    this.DateTimeStamp = DateTimeStamp;
  }

  public void setName(String Name) {
    this.Name = Name;
  }

  public void setSize(long Size) {
    this.Size = Size;
  }

}
