/*
 * Splits character data into trimmed, non-blank lines and reads each line as nine colon-separated
 * fields, either by position or through a cursor that the move methods reposition.
 */
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.util.Vector;

class PlanReader {

  private int index;
  private Vector planEntries;
  private CharArrayReader planreader;
  private char[] plandata;

  public PlanReader(Vector planEntries) {
    this.planEntries =planEntries;
  }

  PlanReader(char[] plandata) {
    int ch;

    try {
      planEntries = new Vector();
      planreader = new CharArrayReader(plandata);
      this.plandata = plandata;
      CharArrayWriter carrwriter = new CharArrayWriter();
      // Characters build up in the writer until a newline, and then the line is trimmed and kept
      // only if it is non-empty.
      for (ch = planreader.read(); ch != -1; ch = planreader.read()) {
        if ((char)ch == '\n') {
          String eachline = carrwriter.toString();
          if (eachline != null) {
            eachline = eachline.trim();
            if (eachline.length() <= 0)
              eachline = null;
          }
          if (eachline != null)
            planEntries.addElement(eachline);
          carrwriter.reset();
        } else
          carrwriter.write(ch);
      }
      index = 0;
    } catch (Exception expln) { }
  }

  public int getCount() {
    return planEntries.size();
  }

  boolean moveIndexBy(int nIndex) {
    // A move past the last entry is refused, and the cursor stays unchanged.
    if ((index+nIndex) > planEntries.size()-1)
      return false;
    index += nIndex;
    return true;
  }

  boolean moveIndexTo(int nIndex) {
    if (nIndex > planEntries.size()-1)
      return false;
    index = nIndex;
    return true;
  }

  String [] readLine(int whichindex) {
    int i = 0;
    // A limit of -1 keeps trailing empty fields, so "a::b" yields "a", "", "b", and the remaining
    // six slots are set to empty strings.
    String[] fields = ((String)planEntries.elementAt(whichindex)).split(":", -1);
    String[] details = new String[9];
    while(i < fields.length) {
      details[i] = fields[i];
      i++;
    }
    for(;i< details.length;i++)
      details[i] = "";
    return details;
  }

  String [] readLine() {
    // Reads the entry at the cursor, leaving the cursor on the next entry.
    index++;
    return readLine(index-1);
  }
}
