/*
 * Static helpers that act on a LxmpConnection, plus a few standalone string and network utilities.
 * The file readers share one sequence: ask the connection for a reader on the name prefixed with
 * "/", throw JHLException if none comes back, read lines, then require closeFile on that same
 * reader to return true. IOException and NullPointerException are rewrapped as JHLException
 * carrying a text message. Requests that send lists to the connection (tar member names, IP
 * filters) first flatten the strings into one newline-terminated char array with getCharArray. The
 * URL, IP and e-mail helpers use no connection and report problems through their return values.
 */
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

public class LxmpUtils {

    public static void ConsMesg(String message) {
        System.out.println(message);
    }

    public static void DebgMesg(String message) {
        // Output appears only while the global LsPars.DEBUG_MODE flag is set, so the "No data"
        // notices below are silent otherwise.
        if (LsPars.DEBUG_MODE)
            System.out.println(message);
    }

    public static boolean createTar(LxmpConnection ms, String tarName, String[] namesToTar) throws JHLException {
        boolean bOK = false;
        try {
            // The member names travel as one char block, each name followed by "\n".
            bOK = ms.LOC_CreateTar(tarName, getCharArray(namesToTar), true);

        } // try
        catch (IOException ex) {
            // The IOException's own text is dropped; the message comes from the connection's last
            // error text instead.
            throw new JHLException(ms.getErrorText());
        } // catch
        catch (JHLException jhl) {
            throw jhl;
        }

        return bOK;
    }

    public static String[] fileLineintoString(LxmpConnection ms, String fileName)
            throws JHLException {
        String msg;
        String[] dataBlock = null;
        String line1 = null;
        StringTokenizer toks = null;
        // The tokenizer delimiters are the character with code 1, the character with code 0 and
        // the newline.
        char fLsep[] = {1, 0, '\n'};

        try {
            BufferedReader in = ms.getFile("/" + fileName);

            if (in == null) {
                msg = "Unable to retrieve file " + fileName;
                throw new JHLException(msg);
            }

            // Only the first line is used: the loop breaks after one pass. A blank first line
            // yields a zero-length array, while an empty file leaves dataBlock null.
            for (; (line1 = in.readLine()) != null;) {
                toks = new StringTokenizer(line1, new String(fLsep));
                dataBlock = new String[toks.countTokens()];
                int tokCount = 0;

                for (; toks.hasMoreTokens(); tokCount++)
                    dataBlock[tokCount] = toks.nextToken();

                break;
            }

            // An empty file is not an error: the method returns null and only logs in debug mode.
            if (dataBlock == null) {
                msg = "No data in file " + fileName + "; host = " + ms.getHostName();
                DebgMesg(msg);
            }

            if (!ms.closeFile(in)) {
                msg = "Error closing file " + fileName;
                throw new JHLException(msg);
            }
        } catch (IOException impe) {
            msg = "IOException in fileLineintoString " + impe.toString();
            throw new JHLException(msg);
        } catch (NullPointerException npe) {
            msg = "NullPointerException in fileLineintoString " + npe.toString();

            throw new JHLException(msg);
        }

        return dataBlock;
    }

    public static String fileReadString(LxmpConnection ms, String fileName) throws JHLException {
        String msg = "";
        String line1 = "";

        try {
            BufferedReader in = ms.getFile("/" + fileName);

            if (in == null) {
                msg = "No data in file " + fileName + "; host = " + ms.getHostName();
                DebgMesg(msg);
                msg = "Unable to retrieve file " + fileName;

                throw new JHLException(msg);
            }

            // Returns just the first line, or null when the file is empty; later lines are never
            // read.
            line1 = in.readLine();

            if (!ms.closeFile(in)) {
                msg = "Error closing file " + fileName;
                throw new JHLException(msg);
            }
        } catch (IOException impe) {
            msg = "IOException in fileReadString " + impe.toString();
            throw new JHLException(msg);
        } catch (NullPointerException npe) {
            msg = "NullPointerException in fileReadString " + npe.toString();

            throw new JHLException(msg);
        }

        return line1;
    }

    public static String[] fileReadintoString(LxmpConnection ms, String fileName)
            throws JHLException {
        String msg;
        String[] dataBlock = null;
        String line1 = null;

        try {
            BufferedReader in = ms.getFile("/" + fileName);

            if (in == null) {
                msg = "Unable to retrieve file " + fileName;
                throw new JHLException(msg);
            }

            Vector blkCollect = new Vector();

            // Collects every line until end of stream; the loop body is empty because addElement
            // runs as the update step.
            for (; (line1 = in.readLine()) != null; blkCollect.addElement(line1));

            // With no lines the result stays null rather than an empty array.
            if (!blkCollect.isEmpty()) {
                dataBlock = new String[blkCollect.size()];

                for (int i = 0; i < dataBlock.length; i++)
                    dataBlock[i] = (String) blkCollect.elementAt(i);

            } else {
                msg = "No data in file " + fileName + "; host = " + ms.getHostName();
                DebgMesg(msg);
            }

            if (!ms.closeFile(in)) {
                msg = "Error closing file " + fileName;
                throw new JHLException(msg);
            }
        } catch (IOException impe) {
            msg = "IOException occurred in fileReadintoString " + impe.toString();
            throw new JHLException(msg);
        } catch (NullPointerException npe) {
            msg = "NullPointerException occurred in fileReadintoString " + npe.toString();

            throw new JHLException(msg);
        }

        return dataBlock;
    }

    public static String[] fileReadintoStringFilter(LxmpConnection ms, String fileName, int fIntNum, String fIntVal, String delim)
            throws JHLException {
        String msg;
        String[] dataBlock = null;
        String line1 = null;

        try {
            BufferedReader in = ms.getFile("/" + fileName);

            if (in == null) {
                msg = "Unable to retrieve file " + fileName;
                throw new JHLException(msg);
            }

            Vector blkCollect = new Vector();

            for (; (line1 = in.readLine()) != null;) {

                String ipa = getToken(line1, fIntNum, delim);

                // Lines are dropped both when the chosen field equals fIntVal and when the line
                // has fewer than fIntNum fields.
                if (ipa == null || ipa.equals(fIntVal))
                    continue;

                blkCollect.addElement(line1);
            }

            if (!blkCollect.isEmpty()) {
                dataBlock = new String[blkCollect.size()];

                for (int i = 0; i < dataBlock.length; i++)
                    dataBlock[i] = (String) blkCollect.elementAt(i);

            } else {
                msg = "No data in file " + fileName + "; host = " + ms.getHostName();
                DebgMesg(msg);
            }

            if (!ms.closeFile(in)) {
                msg = "Error closing file " + fileName;
                throw new JHLException(msg);
            }
        } catch (IOException impe) {
            msg = "IOException occurred in fileReadintoStringFilter " + impe.toString();
            throw new JHLException(msg);
        } catch (NullPointerException npe) {
            msg = "NullPointerException occurred in fileReadintoStringFilter " + npe.toString();

            throw new JHLException(msg);
        }

        return dataBlock;
    }

    /**
     * Same filtering as the overload above, with ";" fixed as the field delimiter; this version
     * also prints the stack trace before rethrowing.
     */
    public static String[] fileReadintoStringFilter(LxmpConnection ms, String fileName, int fIntNum, String fIntVal)
            throws JHLException {
        String msg;
        String[] dataBlock = null;
        String line1 = null;

        try {
            BufferedReader in = ms.getFile("/" + fileName);

            if (in == null) {
                msg = "Unable to retrieve file " + fileName;
                throw new JHLException(msg);
            }

            Vector blkCollect = new Vector();

            for (; (line1 = in.readLine()) != null;) {

                String ipa = getToken(line1, fIntNum, ";");

                if (ipa == null || ipa.equals(fIntVal))
                    continue;

                blkCollect.addElement(line1);
            }

            if (!blkCollect.isEmpty()) {
                dataBlock = new String[blkCollect.size()];

                for (int i = 0; i < dataBlock.length; i++)
                    dataBlock[i] = (String) blkCollect.elementAt(i);

            } else {
                msg = "No data in file " + fileName + "; host = " + ms.getHostName();
                DebgMesg(msg);
            }

            if (!ms.closeFile(in)) {
                msg = "Error closing file " + fileName;
                throw new JHLException(msg);
            }
        } catch (IOException impe) {
            impe.printStackTrace();
            msg = "IOException occurred in fileReadintoStringFilter " + impe.toString();
            throw new JHLException(msg);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            msg = "NullPointerException occurred in fileReadintoStringFilter " + npe.toString();

            throw new JHLException(msg);
        }

        return dataBlock;
    }


    /**
     * Every string, including the last, is followed by "\n": {"a","b"} becomes the chars "a\nb\n",
     * and an empty array gives an empty char array.
     */
    static char[] getCharArray(String args[]) throws JHLException {
        String msg = null;
        CharArrayWriter sendback = new CharArrayWriter();

        try {
            for (int i = 0; i < args.length; i++)
                sendback.write(args[i] + "\n");

        } catch (IOException ioe) {
            msg = "IOException occurred in getCharArray " + ioe.toString();
            throw new JHLException(msg);
        }

        return sendback.toCharArray();
    }

    /**
     * Prefers the exception's message; when it is null or empty, falls back to the class name so
     * the text is never blank.
     */
    public static String getExceptionText(Exception exc) {
        String SMSG = exc.getMessage();
        String info = null;

        if (SMSG != null && SMSG.length() > 0)
            info = "Exception Details: " + SMSG;
        else {
            String eNam = exc.getClass().getName();
            info = "Exception: " + eNam;
        }

        return info;
    }

    /*
     * Retrieve the text contents of a file or a webpage through
     * an http GET on the specified URL
     * 
     * @param   urlPath String specifying the http URL specificati-
     *          on to retrieve the information from
     * @return array containing the text contents of the file or
     *         webpage retrieved from the URL
     */
    public static String[] getFileViaURL(String urlPath) {
        String msg;
        String[] retVal = null;
        URL target = null;
        URLConnection tCon = null;
        BufferedReader inS = null;
        InputStream fins = null;

        String errorMessage = null;
        String eNam;
        try {
            target = new URL(urlPath);
            tCon = target.openConnection();

            if (tCon != null) {
                // setDefaultUseCaches changes the default for later connections, while
                // setUseCaches(false) turns caching off for this one.
                tCon.setDefaultUseCaches(true);
                tCon.setUseCaches(false);

                // getContentLength returns -1 when the length is unknown, so only an explicit
                // length of 0 skips opening the stream.
                int len = tCon.getContentLength();

                if (len != 0) {
                    fins = tCon.getInputStream();

                    if (fins != null) {
                        InputStreamReader insr = new InputStreamReader(fins);
                        inS = new BufferedReader(insr);
                    }
                }
            }

        } catch (Exception exc) {

            errorMessage = exc.getMessage();

            if (errorMessage == null) {
                eNam = exc.getClass().getName();
                errorMessage = eNam;
            }

            msg = "Failed to setup URL " + urlPath + " [" + errorMessage + "]";
            ConsMesg(msg);

            exc.printStackTrace();
        }

        if (inS != null) {
            try {
                String line;
                Vector collect = new Vector();

                while ((line = inS.readLine()) != null)
                    collect.addElement(line);

                inS.close();

                // A stream with no lines leaves retVal null, which is reported below as a failure.
                if (collect.size() > 0) {
                    retVal = new String[collect.size()];

                    for (int i = 0; i < retVal.length; i++)
                        retVal[i] = (String) collect.elementAt(i);
                }
            } catch (Exception exc) {

                errorMessage = exc.getMessage();

                if (errorMessage == null) {
                    eNam = exc.getClass().getName();
                    errorMessage = eNam;
                }

                msg = "Failed to read via URL " + urlPath + " [" + errorMessage + "]";
                ConsMesg(msg);

                exc.printStackTrace();
            }
        }

        // The failure result is a two-element array: null in slot 0 and the error text in slot 1,
        // with "file not found" when no exception message was captured.
        if (retVal == null) {
            if (errorMessage == null)
                errorMessage = "file not found";

            retVal = new String[2];
            retVal[0] = null;
            retVal[1] = errorMessage;
        }

        return retVal;
    }


    public static String[] getIPAddresses(LxmpConnection lxmpCon) throws JHLException {
        String msg;
        String[] ipaddrs = null;

        try {
            // The connection supplies the name of the file holding the filter list; a null or
            // blank name makes the method return null without reading anything.
            String ipFilter = lxmpCon.LOC_GetIPFilters();

            if (ipFilter != null && ipFilter.trim().length() > 0)
                ipaddrs = fileReadintoString(lxmpCon, ipFilter);

        } catch (IOException ex) {
            throw new JHLException(lxmpCon.getErrorText());
        }

        return ipaddrs;
    }

    public static String[] getRemoteServers(String rHost, LxmpConnection mlxts)
            throws JHLException {
        String[] mps = null;

        try {
            // Each entry returned by the connection is normalised below to a "name;alias" form.
            mps = mlxts.LOC_getRemoteServers(rHost);
        } // try
        catch (IOException e) {
            String msg = "IOException in getRemoteServers " + e.toString();
            throw new JHLException(msg);
        } // catch

        if (mps != null) {
            for (int ix = 0; ix < mps.length; ix++) {
                String mp = mps[ix];
                int sIx = mp.indexOf(";");

                // An entry without ";" is duplicated: "host1" becomes "host1;host1".
                if (sIx < 0)
                    mps[ix] = mp + ";" + mp;
                else {
                    String mphs = mp.substring((sIx + 1)).trim();

                    // An entry whose part after ";" is blank gets its part before ";" copied
                    // there: "host1; " becomes "host1;host1". Entries that already have text after
                    // ";" stay unchanged.
                    if (mphs.length() <= 0)
                        mps[ix] = mp.substring(0, sIx) + ";" +
                                mp.substring(0, sIx);
                }
            } // loop for all mps
        } // outer if

        return mps;
    }

    /**
     * Returns the tokNum-th token, counting from 1; StringTokenizer merges adjacent delimiters, so
     * empty fields are not counted.
     */
    private static String getToken(String sSec, int tokNum, String splChrs) {
        StringTokenizer tokizer = new StringTokenizer(sSec, splChrs);
        String rsTok = null;

        // Asking past the last token gives null; a tokNum of 0 or less never matches in the loop
        // and also ends with null.
        if (tokNum > tokizer.countTokens())
            return rsTok;

        int sCnt = 1;

        for (; tokizer.hasMoreTokens();) {
            String tok = tokizer.nextToken();

            if (sCnt == tokNum)
                return tok;

            sCnt++;
        }

        return null;
    }

    /**
     * Only pattern 2 extracts anything; every other pattern returns the line unchanged.
     */
    private static String getVersionDetails(String line, int pattern) {
        String SIGNAT = " vrs = ";
        int mIndex = 0, eIndex = 0;

        if (pattern != 2)
            return line;

        mIndex = line.indexOf(SIGNAT);

        // A match at index 0 is ignored because the test is > 0. Example: "pkg vrs = 2.1, built"
        // finds the marker at 3; start 3+7=10, the comma at 13, so the result is "2.1".
        if (mIndex > 0) {
            // 7 is the length of the marker " vrs = ", so the index moves to the first character
            // after it.
            mIndex = mIndex + 7;
            eIndex = line.indexOf(",", mIndex);

            // Without a following comma the value runs to the end of the line.
            if (eIndex < 0)
                eIndex = line.length();

            line = line.substring(mIndex, eIndex);

        }

        return line;
    }

    public static String getVersionInfo(LxmpConnection mconn, int displayPattern) {
        String vinfo = null;

        String pattern = null;
        BufferedReader vFil = null;

        // displayPattern 0 leaves pattern null, which selects reading the whole version file. A
        // value of 2 asks for "s", and any other non-zero value asks for "l".
        if (displayPattern != 0) {
            pattern = "l";

            if (displayPattern == 2)
                pattern = "s";
        }

        try {
            String vFile = mconn.LOC_VersionDetails(pattern);

            if (vFile == null)
                return vinfo;

            // For non-zero patterns the connection's reply is the version line itself, so it is
            // returned after extraction and no file is opened.
            if (pattern != null)
                return getVersionDetails(vFile, displayPattern);

            // With no pattern, the reply is a file name, opened through the same "/"-prefixed path
            // as the other readers.
            vFile = "/" + vFile;

            vFil = mconn.getFile(vFile);

            if (vFil != null) {
                String sLine;
                StringBuffer buff = new StringBuffer();
                char cS = 0;
                char cE = 0;

                cS = 169;
                cE = 99;

                while ((sLine = vFil.readLine()) != null) {
                    if (sLine.startsWith("Copyright "))
                        sLine = sLine.replace(cS, cE);

                    buff.append(sLine + "\n");
                }

                vinfo = buff.toString();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // The reader is closed here, outside the try, so it is released even when reading threw.
        if (vFil != null)
            mconn.closeFile(vFil);

        if (displayPattern != 0 && vinfo != null) { // retrieve the first token
            StringTokenizer toks = new StringTokenizer(vinfo,
                    "\n");

            // use the first token
            if (toks.hasMoreTokens())
                vinfo = toks.nextToken();

            vinfo = getVersionDetails(vinfo, displayPattern);
        }


        return (vinfo);
    }

    public static boolean looksLikeIP(String input) {
        boolean stmt = false;
        StringTokenizer tok = new StringTokenizer(input.trim(), ".");

        if (tok != null) {
            int tc = tok.countTokens();
            int cou = 0;

            for (int ix = 0; ix < tc; ix++) {
                String nex = (tok.nextToken()).trim();
                int nexint = 0;

                try {
                    nexint = (new Integer(nex)).intValue();

                    // The round-trip check rejects tokens with leading zeros or a plus sign, for
                    // example "01", because the integer prints back as "1".
                    if (nex.equals("" + nexint))
                        cou++;
                } catch (NumberFormatException ife) {
                    // A non-numeric token forces the loop to end; cou then stays below tc and the
                    // result is false.
                    ix = tc;
                }
            } // loop

            // At least two dot-separated parts are needed, so a single number such as "42" is not
            // accepted.
            if (cou == tc && tc > 1)
                stmt = true;
        }

        return stmt;
    }

    public static String makeURLstring(String agentIP, int prtNum, String tailString) {
        String occup = "http://";
        String ccup = null;
        String fccup = null;

        if (tailString != null) {
            ccup = occup + agentIP + ":" + prtNum;

            if (tailString.startsWith("/"))
                fccup = ccup + tailString;
            else
                fccup = ccup + "/" + tailString;
        }

        return fccup;
    } // makeURLstring

    public static boolean putIPAddresses(LxmpConnection lxmpCon, String[] ips) throws JHLException {
        boolean bok = false;

        try {
            bok = lxmpCon.LOC_PutIPFilters(getCharArray(ips));

        } // try
        catch (IOException ex) {
            throw new JHLException(lxmpCon.getErrorText());
        } // catch
        catch (JHLException jhl) {
            throw jhl;
        }

        return bok;
    }

    public static boolean stuffDataWithOutput(LxmpConnection mlxts, String recepientStr, String hostnamePort, char dataBlock[])
            throws JHLException {
        boolean bok = false;
        String errMsg = null;

        // Returns false without contacting the connection when the recipient or host:port is null
        // or empty, or when there is no data.
        if (recepientStr == null || recepientStr.equals(""))
            return bok;

        if (hostnamePort == null || hostnamePort.equals(""))
            return bok;

        if (dataBlock == null)
            return bok;

        try {
            bok = mlxts.LCM_PutXML(recepientStr, hostnamePort, dataBlock);
        } // try
        catch (IOException e) {
            errMsg = mlxts.getErrorText();
            throw new JHLException(errMsg);
        } // catch

        return bok;
    }

    public static boolean validateEmailAddr(String loosove) {
        if (loosove == null)
            return false;

        // lsov is the last index; the next test requires at least four characters.
        int lsov = loosove.length() - 1;
        if ((lsov - 2) < 1)
            return false;

        boolean loorv = false;
        final String adSign = "@";

        int fCheck = loosove.indexOf(adSign);
        int lcheck = loosove.lastIndexOf(adSign);
        int sCheck = loosove.indexOf(".");

        // The address needs exactly one "@", not at either end; a first "." that is neither first
        // nor last; and no "." right after the "@".
        if (fCheck > 0 && sCheck > 0 && fCheck == lcheck &&
                fCheck != lsov && sCheck != lsov &&
                sCheck != (fCheck + 1)) {
            if (sCheck > fCheck)
                loorv = true;
            else {
                int bcheck = loosove.lastIndexOf(".");

                if (bcheck > sCheck && bcheck > (fCheck + 1) && bcheck != lsov)
                    loorv = true;

            }
        }

        return loorv;
    }

} // eof file LxmpUtils
