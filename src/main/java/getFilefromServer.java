import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

/**
 *  This class contains method to use lxmp object on server side to get the file
 *
 */
public class getFilefromServer {
	private LxmpConnection lxmp;
	private BufferedReader bufferedreaderFile;
	private Vector fileLinesVector;
	/**
	 * @param lxmp connection used to fetch the file
	 */
	public getFilefromServer(LxmpConnection lxmp) {
		super();
		this.lxmp = lxmp;
	}
	/**
	 * Gets the file and store the data(file data) in Vector 
	 * @param fileName
	 * @return status code, 0 on success
	 */
	public int getFil(String fileName) {
		// A fresh vector per call drops earlier results; getfileLines returns null before the
		// first call.
		fileLinesVector = new Vector(10);
		int status = 0;
		try {
			bufferedreaderFile = lxmp.getFile(fileName);
			if (bufferedreaderFile == null) return 1; // not found
			else {
				String tmp = bufferedreaderFile.readLine();
				if( tmp != null )  {
					if(tmp.indexOf("<html>") >= 0)
						status = 4; // HTML page being displayed
					else if(tmp.indexOf("Zero Bytes") >= 0)
						status = 5; // file is zero bytes
					else fileLinesVector.addElement(tmp); 
					while((tmp = bufferedreaderFile.readLine()) != null) fileLinesVector.addElement(tmp);
				}
				else status = 6;
			}
			// Reached only without an exception; a failed close overrides any status 4 to 6.
			if(!lxmp.closeFile(bufferedreaderFile)) status = 2; // failed to close
		}
		catch(IOException e) {status = 3;} // I/O error
		catch(NullPointerException e) {status = 1;} // not found
		// Statuses 4 to 6 discard the lines read, so callers get an empty vector.
		if(status >= 4 && fileLinesVector.size() > 0) fileLinesVector.removeAllElements();
		return status;
	}
	
	public Vector getfileLines() {
		return fileLinesVector;
	}

}
