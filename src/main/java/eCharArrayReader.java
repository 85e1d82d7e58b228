import java.io.CharArrayReader;

// CharArrayReader which tells the number of characters it holds.
public class eCharArrayReader extends CharArrayReader {
    public eCharArrayReader(char[] buf) {
	super(buf);
    }
    public int getCount() {
	return count;
    }
}
