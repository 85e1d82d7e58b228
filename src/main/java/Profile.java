/*
 * Holds one named connection profile whose entries are loaded from and written back through an
 * LxmpConnection. The name, template, type and program types survive serialization, while the
 * parallel entry arrays are transient and are filled by getProfileParameters, which parses a
 * temporary file whose entries are split by char 1 and whose fields are split by char 2.
 * saveProfile rebuilds that same layout, and copyProfile creates a profile on the server, copies
 * the arrays and saves them. getMatrixData and getParameters load the arrays when parameters is
 * null, but copyProfile, saveProfile and setValue read them directly. Connection failures are
 * reported as JHLException.
 */
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

public class Profile implements Serializable {

	/******************
	 * Attributes
	 ******************/

	// These attributes are not serialized; they are loaded through the connection
	private transient String[] parameters;
	/**
	 * The four entry arrays are parallel: index k of parameters, values, attributes and
	 * extraAttributes describes the same entry, and they are always sized together.
	 */
	private transient String[] values;
	/**
	 * Flag string for each entry; a 'p' anywhere in it marks a password whose value is masked in
	 * getMatrixData and Base64-decoded on load when it starts with "#!".
	 */
	private transient String[] attributes;

	/**
	 * Second field of each stored entry, kept and written back verbatim.
	 */
	private transient String[] extraAttributes;
 
	// These attributes are serialized.

	private String name;
	private String profileTemplate;
	private String profileType;
	private String profileProgType;
			

	/**
	 * With save false the profile is first created on the server; in both cases its entries are
	 * then loaded, so a failure in either step throws JHLException.
	 */
	public Profile(String pfname, boolean save, String template, 
			String proftype, LxmpConnection lxmpConnection) throws JHLException {
		this(pfname, template, proftype, null);
		if (!save) {
			this.createProfile(lxmpConnection);
		}
		this.getProfileParameters(lxmpConnection);
	}

	public Profile(String pfname,  String template, String proftype, String profProgType) {
		this.name = pfname;
		this.profileTemplate = template;
		this.profileType = proftype;
		this.profileProgType = profProgType;

	}
	/**
	 * Turns error code "61" from component "LCM" into an "already existing" message, returns any
	 * other error's text, and returns null for no error.
	 */
	private String checkFileExists(LxmpError lxerror, String newName) {
		if (lxerror == null) {
			return null;
		}
		if (lxerror.Code.equals("61") && lxerror.Comp.equals("LCM")) {
			return newName+" already existing.";
		} 
		return lxerror.toString();
	}

	/**
	 * The new profile is created on the server before anything is copied, so a creation failure
	 * throws and nothing is saved. This profile's arrays must already be loaded. The arrays are
	 * copied element by element, so later edits to one profile do not touch the other. An
	 * out-of-range pnameix such as -1 leaves every value unchanged.
	 */
	public Profile copyProfile(String newProfName, int pnameix, String newvalue, LxmpConnection lxmpConnection) throws JHLException {
		Profile newProf = new Profile(newProfName, this.profileTemplate, this.profileType, this.profileProgType);

		newProf.createProfile(lxmpConnection);

		newProf.parameters = new String[this.parameters.length];
		newProf.attributes = new String[this.parameters.length];
		newProf.values = new String[this.parameters.length];
		newProf.extraAttributes = new String[this.parameters.length];
	
		for (int k=0; k<this.parameters.length; k++) {
			newProf.parameters[k] = this.parameters[k];
			newProf.attributes[k] = this.attributes[k];
			newProf.values[k] = this.values[k];
			newProf.extraAttributes[k] = this.extraAttributes[k];
		}
		if (pnameix >= 0 && pnameix < newProf.values.length) {
			newProf.values[pnameix] = newvalue;
		}
		newProf.saveProfile(newProfName, lxmpConnection);
		return newProf;
	}


	/**
	 * A false answer takes its message from getErrorDetails; an IOException gives a message naming
	 * the profile.
	 */
	private void createProfile(LxmpConnection lxmpConnection) throws JHLException {
	
		String errmsg = null;
		boolean answ = false;
                
		try {
			answ = lxmpConnection.LCM_CreateProfile(this.name, this.profileTemplate, this.profileType);
			if (!answ) {
				errmsg = this.getErrorDetails(lxmpConnection);
			}
		} catch (IOException ex) {
			errmsg = "IO exception while creating connection " + 
								this.name + " [" + ex.getMessage() + "]";
		}
		if (errmsg != null) {
			throw new JHLException(errmsg);
		}
	}

	/**
	 * Only an IOException throws; a false answer from the server is returned without fetching
	 * error details.
	 */
	public boolean deleteProfile(LxmpConnection lxmpConnection) throws JHLException {
		boolean answ = false;    
		String errmsg = null;
		try {
			answ = lxmpConnection.LCM_DeleteProfile(this.name);
		} catch (IOException ex) {
				errmsg = ex.getMessage();
		}
		if (errmsg != null) {
			throw new JHLException("{DeleteProfile} "+errmsg);
		}
		return answ;
	} 

	public String[] getAttributes() {
		return this.attributes;
	}

	/**
	 * The server returns a file name, whose contents are read through the filtered reader. A null
	 * file name or a null read result both return null and are only logged; a null connection
	 * dumps the stack and throws.
	 */
	public String[] getCurrentRepository(LxmpConnection lxmpConnection) throws JHLException {
		String errmsg = null;
		String filename = null;
		String[] repoinfo = null;
		try {
			if (lxmpConnection == null) {
				LxmpUtils.ConsMesg("Profile.getCurrentRepository: lxmp == null");
				Thread.dumpStack();
				throw new JHLException("Profile.getCurrentRepository: lxmp == null");
			}
			filename = lxmpConnection.LCM_GetRepository(this.profileTemplate, this.profileType);
			if (filename != null) {
				repoinfo = LxmpUtils.fileReadintoStringFilter(lxmpConnection, 
						filename, 1, "h", ":");

			} else {
				LxmpUtils.DebgMesg("Profile getCurrentRepository filename == null");
				return null;
			}
		} catch (IOException ex) {
			errmsg = ex.getMessage();
		}
		if (errmsg != null) {
			throw new JHLException("{GetRepository} "+errmsg);
		}
		if (repoinfo == null) {
			LxmpUtils.DebgMesg("Profile.getCurrentRepository: retString == null");
		}
		return repoinfo;
	}

	
	/**
	 * Joins the error text and the detail text with ":" and a line break, unless the detail is
	 * "connection lost". Example: text "create failed" with detail "bad name" gives "create
	 * failed:\nbad name".
	 */
	public String getErrorDetails(LxmpConnection lxmpConnection) {
		String msg;
		String details = null;

		if (lxmpConnection == null) {
			msg = "Profile: lxmp == null";
		} else {
			LxmpError err = lxmpConnection.getErrorInfo();
			if (err == null) {
				msg = "unspecified error";
			} else {
				msg = err.Text;
				if (err.Details != null) {
					details = err.Details.Text;
				}
				if (details != null) {
					if (!details.equals("connection lost")) {
						msg = msg+":"+"\n"+details;
					}
				}
			}
		}
		return msg;
	}

	/**
	 * Loads the entries if needed; on failure it logs and returns null. Each row holds the
	 * parameter name and its value, with the value masked when the entry's attributes contain 'p'.
	 */
	public String[][] getMatrixData(LxmpConnection lxmpConnection){
		String[][] PropertyMatrix = null;

		if (this.parameters == null) {
			try {
				this.getProfileParameters(lxmpConnection);
			} catch (Exception e) {
				this.parameters = null;
				LxPortal.writeLog(this, 
						"failed to load connection "+this.name+" ["+e.getMessage()+"]", 1);
			}
		}
		if ( this.parameters != null ) {
			PropertyMatrix = new String[this.parameters.length][2];
			for (int x=0;x<this.parameters.length;x++){
				PropertyMatrix[x][0] = this.parameters[x];
				PropertyMatrix[x][1] = this.values[x];
				if (this.attributes[x].indexOf('p') >= 0) {
					PropertyMatrix[x][1] = "#############";
				}
			}
		}
		return PropertyMatrix;
	}

	/**
	 * Requires the name to contain '@'; for example "db1@base" gives "db1".
	 */
	public String getNodeName() {
		return this.name.substring(0, this.name.indexOf("@"));
	}

	/**
	 * Same lazy load as getMatrixData but fails silently with null. The internal array itself is
	 * returned, so a caller changing it changes this profile.
	 */
	public String[] getParameters(LxmpConnection lxmpConnection){
		if (this.parameters == null) {
			try {
				this.getProfileParameters(lxmpConnection);
			} catch (Exception e) {
				this.parameters = null;
			}
		}
		return this.parameters;
	}

	/**
	 * The server returns a file name, and its contents must be exactly one line, which is split on
	 * char 1. Any other line count, or a line with no tokens, throws "no data returned"; a null
	 * file name throws with the connection's error text.
	 */
	public static String[] getProfileInfo(String pfname, LxmpConnection lxmpConnection) 
											throws JHLException {
		try {
			String filename = lxmpConnection.LCM_GetProfileInfo(pfname);
			if (filename != null) {
				String filecontent[] = null;
				if (filename != null) {
					filecontent = LxmpUtils.fileReadintoString(lxmpConnection, filename);
				}
				int ntokens = 0;
				StringTokenizer tokenizer = null;

				if ( (filecontent != null) && (filecontent.length == 1) ) {
					tokenizer = new StringTokenizer(filecontent[0], 
									new String(new char[]{(char)1}));
					ntokens = tokenizer.countTokens();
				}
				if (ntokens != 0) {
					String[] pinfo = new String[ntokens];

					int tix = 0;
					while ( tix < ntokens) {
						pinfo[tix++] = tokenizer.nextToken();
					}
					return pinfo;
				}
				throw new JHLException("{ProfileInfo} no data returned");
			} else {
				throw new JHLException("{ProfileInfo} "+lxmpConnection.getErrorText());
			}
		} catch (IOException ex) {
			throw new JHLException("{ProfileInfo} "+ex.getMessage());
		}
	}

	public String getProfileName() {
		return name;
	}

	/**
	 * Chains getProfileInfo and makeProfile: token 0 is the name, 1 the template, 2 the type and
	 * an optional 3 the program types.
	 */
	public static Profile getProfileObj(String pfname, LxmpConnection lxmpConnection) 
										throws JHLException {
		String[] pfi = null;
		Profile pf = null;

		try {
			pfi =  getProfileInfo(pfname, lxmpConnection);
			if (pfi == null) {
				return null;
			}
			pf = makeProfile(pfi, lxmpConnection);
		} catch (JHLException ex) {
			throw ex;
		}
		return pf;
	}

	/**
	 * Requests a temporary file for this profile, reads it, deletes it (a failed delete is only
	 * logged), then parses it. Each entry reads attributes, char 2, extra attributes, char 2,
	 * name=value.
	 */
	private void getProfileParameters(LxmpConnection lxmpConnection) throws JHLException {
		String filename = null;
		String profstr = null;
		String errmsg = null;
	
		boolean removeOK = false;
	
		if (lxmpConnection != null) {
			try {
				filename = lxmpConnection.LCM_GetProfile(this.name);
				if (filename ==  null) {
					throw new JHLException(this.getErrorDetails(lxmpConnection));
				}
			} catch (IOException ex) {
				errmsg = "{GetProfile} "+this.name+" "+ex.getMessage();
				throw new JHLException(errmsg);
			} 
		} else {
			throw new JHLException("Profile.getProfileParameters: lxmp == null");
		}
		profstr = LxmpUtils.fileReadString(lxmpConnection, filename);
		try {
			removeOK = lxmpConnection.deleteFile(filename);
		} catch (Exception ex) {}
		if (!removeOK) {
			LxPortal.writeLog(this, 
					"failed to delete temporary connection "+filename, 1);
		}

		if (profstr != null) {
			char[] sep1 = new char[]{(char)1};
			char[] sep2 = new char[]{(char)2};
			String sep1s = new String(sep1);
			String sep2s = new String(sep2);
	
			// StringTokenizer drops empty tokens, so two adjacent separators yield one token; the
			// token count fixes the size of all four arrays.
			StringTokenizer tok1 = new StringTokenizer(profstr, sep1s);
			StringTokenizer tok2 = null;

			int ntok1 = tok1.countTokens();
	
			this.parameters = new String[ntok1];
			this.values = new String[ntok1];
			this.attributes = new String[ntok1];
			this.extraAttributes = new String[ntok1];
	
			int k = 0;
			int k2 = 0;
	
			String s1;
			String s2;
			String value = null;
	
			for (k=0; k<ntok1; k++) {
				s1 = tok1.nextToken();
				tok2 = new StringTokenizer(s1, sep2s);
				k2 = tok2.countTokens();
	
				// An entry with two or fewer fields stops parsing; the marker value makes the
				// check below throw.
				if (k2 <= 2) {
					value = "#bad#content#";
					break;
				}
	
				this.attributes[k] = tok2.nextToken();
				this.extraAttributes[k] = tok2.nextToken();
				s2 = tok2.nextToken();
	
				// The name ends at the first '=' and the value keeps the rest; for example
				// "host=a=b" gives parameter "host" and value "a=b".
				this.parameters[k] = s2.substring(0, s2.indexOf("="));
				value = s2.substring(s2.indexOf("=")+1);
				if ((this.attributes[k].indexOf('p') >= 0) &&
									(value != null) &&
									(value.startsWith("#!"))) {
					// we have a Base64 encoded password -> decode
					value = new String(MimeEncoder.decodeB64(value.substring(2)));
				}
				this.values[k] = value;
			}
	
			if (value != null && value.equals("#bad#content#")) {
				throw new JHLException("Connection "+this.name+" contains invalid data");
			}
		} else {
			throw new JHLException("Connection "+this.name+" has no contents");
		}
	}

	public String getProfileTemplate() {
		return this.profileTemplate;
	}

	public String getProfileType() {
		return this.profileType;
	}

	public String getProgTypes() {
		return this.profileProgType;
	}

	/**
	 * Keeps the part before the first '@' and appends "#" plus the next '@'-delimited part unless
	 * that part equals LxPortal.PROFILE. Example: "conn@base@x" gives "conn#base"; "conn@base"
	 * without a second '@' gives "conn"; a name with no '@', or one starting with '@', is returned
	 * unchanged.
	 */
	public static String getSelectionName(String pfn) {
		String rval = pfn;

		int ix = rval.indexOf("@");
		if (ix > 0) {
			String cfb = rval.substring(ix+1);
			rval = rval.substring(0, ix);
			// add the configuration base to the name for connections 
			// in configuration based directories
			ix = cfb.indexOf("@");
			if (ix > 0) {
				cfb = cfb.substring(0, ix);
				if (!cfb.equals(LxPortal.PROFILE)) {
					rval = rval+"#"+cfb;
				}
			}
		}
		return rval;
	}

	public String[] getValues() {
		return this.values;
	}

	/**
	 * Uses the save=true constructor, so nothing is created on the server; the profile is only
	 * loaded. A fourth element, if present, sets the program types.
	 */
	public static Profile makeProfile(String[] pfa, LxmpConnection lxmpConnection) 
												throws JHLException{
		String errmsg = null;
		Profile newProf = null;

		newProf = new Profile(pfa[0], true, pfa[1], pfa[2], lxmpConnection);
		if (newProf == null) {
			errmsg = "failed to create connection "+pfa[0];
		} else if (pfa.length > 3) {
			newProf.setProgTypes(pfa[3]);
		}
		if (errmsg != null) {
			throw new JHLException(errmsg);
		}
		return newProf;
	}

	/**
	 * Two profiles match when template and type are equal; the names are ignored.
	 */
	public boolean matchingProfiles(Profile p) {
		boolean ret = false;
		if (p != null) {
			if (this.profileTemplate.equals(p.profileTemplate) &&
							this.profileType.equals(p.profileType)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Keeps the '@' suffix of the current name, so renaming "a@base" to "b" asks the server for
	 * "b@base". The stored name changes only on success; a failure throws with the reason from
	 * checkFileExists, or with no reason if there was no error info.
	 */
	public boolean renameProfile(String newProfName, LxmpConnection lxmpConnection) 
									throws JHLException {
		boolean answ = false;    

		String errmsg = null;
		String newProfName0 = newProfName;
		String old = this.name;
		int ix = this.name.indexOf("@");
		if (ix > 0) {
			newProfName0 = newProfName0+this.name.substring(ix);
			old = old.substring(0,ix);
		}

		try {
			answ = lxmpConnection.LCM_RenameProfile(this.name, newProfName0);
			if (answ) {
				this.name = newProfName0;
			} else {
				String reason = checkFileExists(lxmpConnection.getErrorInfo(),
															newProfName);
				if (reason != null) {
					errmsg = "\nReason: "+reason;
				} else {
					errmsg = "";
				}
			}
		} catch (IOException ex) {
			errmsg = "\nError: "+ex.getMessage();
		}

		if (errmsg != null) {
			throw new JHLException("Failed to rename connection "+
								old+" to "+newProfName+"."+errmsg);
		}

		return answ;
	} 

	/* Save the whole profile under its own name
	 */
	public boolean saveProfile(LxmpConnection lxmpConnection) throws JHLException {
		return this.saveProfile(this.name, lxmpConnection);
	} 

	/**
	 * Writes entries in the same layout that getProfileParameters parses. Values are appended
	 * exactly as held in memory; no Base64 encoding is applied here.
	 */
	private boolean saveProfile(String profName, LxmpConnection lxmpConnection) 
				throws JHLException {
		boolean answ = false;    
		String errmsg = null;

		char sep1[] = {(char)1};
		char sep2[] = {(char)2};

		char[] profile = null;

		String value = null;
		StringBuffer profbuffer = null;

		if (lxmpConnection == null) {
			throw new JHLException("Profile.saveProfile: lxmp == null");
		}

		try {
			profbuffer = new StringBuffer();

			for (int k=0; k<this.parameters.length; k++) {
				value = this.values[k];
				profbuffer.append(this.attributes[k]).append(sep2).append(this.extraAttributes[k]).append(sep2);				profbuffer.append(this.parameters[k]).append("=").append(value).append(sep1);
			}
			// Drops the char 1 written after the last entry.
			profbuffer.setLength(profbuffer.length()-1);

			profile = profbuffer.toString().toCharArray();

			answ = lxmpConnection.LCM_PutProfile(profName, profile);
		} catch (IOException ex) {
			errmsg = "{PutProfile} "+ex.getMessage();
		}
		if (errmsg != null) {
			throw new JHLException(errmsg);
		}
		return answ;
	} 

	public void setProfileTemplate(String templ){
		this.profileTemplate = templ;
	}

	public void setProfileType(String proftype){
		this.profileType = proftype;
	}

	public void setProgTypes(String selectedTypes){
		this.profileProgType = selectedTypes;
	}

	/**
	 * Sets only the first entry whose name matches and returns false when none matches; the
	 * entries must already be loaded.
	 */
	public boolean setValue(String name, String value) {
		boolean answ = false;
		int ix = 0;
		while (ix < this.parameters.length) {
			if (this.parameters[ix].equals(name)) {
				this.values[ix] = value;
				answ = true;
				break;
			}
			ix += 1;
		}
		return answ;
	}

	/**
	 * Throws on a null connection or an IOException; otherwise returns the server's answer
	 * unchanged.
	 */
	public boolean testProfile(LxmpConnection lxmpConnection) throws JHLException {
		boolean answ = false;    
		String errmsg = null;

		if (lxmpConnection == null) {
			throw new JHLException("Profile.testProfile: lxmp == null");
		}

		try {
			answ = lxmpConnection.LCM_TestProfile(this.name);
		} catch (IOException ex) {
			errmsg = "{TestProfile} "+ex.getMessage();
		}
		if (errmsg != null) {
			throw new JHLException(errmsg);
		}
		return answ;
	} 
}
