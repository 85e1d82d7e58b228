import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProfileList {

	private LxmpConnection lxmp;
	private int iLongFormat;
	private String[] profileArr;
	private Vector longList;
	private Vector profileList;
	private Vector detailsList;
	private String lastError;

	public ProfileList(LxmpConnection lxmp, int iLongFormat) {
		this.lxmp = lxmp;
		this.iLongFormat = iLongFormat;
	}

	// returns false only when prof is longer than len and ends with filter (case-insensitive)
	private boolean excludedByFilter(String prof, String filter, int len) {
		boolean bExclude = true;
		int index = prof.length() - len;
		if (prof.length() > len) {
			String end = prof.substring(index);
			if (end.equalsIgnoreCase(filter)) {
				bExclude = false;
			}
		}
		return bExclude;
	}

	public String getErrorDetails() {
		return lastError;
	}

	public int getNrConnections() {
		int count = 0;
		if (profileList != null) {
			count = profileList.size();
		}
		return count;
	}

	public String getProfileName(int index) {
		String profName = null;
		if (profileList != null) {
			if (index >= 0 && index < profileList.size()) {
				profName = (String) profileList.elementAt(index);
			}
		}
		return profName;
	}

	public Profile getProfileObj(int index) throws JHLException {
		Profile profile = null;
		if (profileList != null) {
			if (index >= 0 && index < profileList.size()) {
				String profName = (String) profileList.elementAt(index);
				if (iLongFormat != 0) {
					String[] profInfo = (String[]) detailsList.elementAt(index);
					profile = Profile.makeProfile(profInfo, lxmp);
				} else {
					profile = Profile.getProfileObj(profName, lxmp);
				}
			}
		}
		return profile;
	}

	public int getProfiles(String excludeProf1, String excludeProf2) {
		String debugTxt = "getProfiles: f1 = " + excludeProf1;
		debugTxt += "; f2 = " + excludeProf2;
		LxmpUtils.DebgMesg(debugTxt);
		profileList = null;
		longList = null;
		detailsList = null;
		int f1Len = excludeProf1.length();
		int f2Len = 0;
		if (excludeProf2 != null) {
			f2Len = excludeProf2.length();
		}
		boolean bKeepProf = true;
		try {
			refreshList();
		} catch (JHLException jhle) {
			if (lxmp.getErrorInfo() == null) {
				lastError = jhle.getMessage();
			} else {
				lastError = lxmp.getErrorText();
			}
		}
		if (lastError != null) {
			return -1;
		}
		if (iLongFormat == 0) { // use normal profile array
			if (profileArr != null) {
				profileList = new Vector();
				for (int i = 0; i < profileArr.length; i++) {
					bKeepProf = false;
					if (!excludedByFilter(profileArr[i], excludeProf1, f1Len)) {
						bKeepProf = true;
					}
					if (f2Len != 0 && !excludedByFilter(profileArr[i], excludeProf2, f2Len)) {
						bKeepProf = true;
					}
					if (bKeepProf) {
						profileList.addElement(profileArr[i]);
					}
				}
				if (profileList.size() <= 0) {
					profileList = null;
				}
			}
		} else { // use longList
			if (longList != null) {
				profileList = new Vector();
				detailsList = new Vector();
				String[] profInfo = null;
				for (int i = 0; i < longList.size(); i++) {
					profInfo = (String[]) longList.elementAt(i);
					bKeepProf = false;
					if (!excludedByFilter(profInfo[0], excludeProf1, f1Len)) {
						bKeepProf = true;
					}
					if (f2Len != 0 && !excludedByFilter(profInfo[0], excludeProf2, f2Len)) {
						bKeepProf = true;
					}
					if (bKeepProf) {
						String name = new String(profInfo[0]); // sort of redundant, but it works
						profileList.addElement(name);
						detailsList.addElement(profInfo);
					}
				}
				if (profileList.size() <= 0) {
					profileList = null;
					detailsList = null;
				}
			}
		}
		int size = 0;
		if (profileList != null) {
			size = profileList.size();
		}
		debugTxt = "getProfiles: " + size + " connections found";
		LxmpUtils.DebgMesg(debugTxt);
		return size;
	}

	private void refreshList() throws JHLException {
		profileArr = null;
		lastError = null;
		String fName = null;
		try {
			if (iLongFormat == 0) {
				fName = lxmp.LCM_ExistingProfiles();
			} else {
				fName = lxmp.LCM_GetProfileInfo("_ALL_");
			}
		} catch (java.io.IOException ioExc) {
			String errtxt = "IOException while retrieving existing connections";
			throw new JHLException(errtxt);
		}
		if (fName == null) {
			if (lxmp.getErrorInfo() == null) {
				lastError = "No connections available";
			} else {
				lastError = lxmp.getErrorText();
			}
			return;
		}
		if (iLongFormat == 0) {
			profileArr = LxmpUtils.fileLineintoString(lxmp, fName);
			if (profileArr == null) {
				lastError = "No connections available";
			}
			return;
		}
		Vector newList = new Vector();
		BufferedReader in = null;
		String line = null;
		try {
			in = lxmp.getFile("/" + fName);
			if (in == null) {
				return;
			}
			char[] delimArr = { '\u0001' };
			String delim = new String(delimArr);
			while ((line = in.readLine()) != null) {
				StringTokenizer tok = new StringTokenizer(line, delim);
				String[] vals = new String[4];
				for (int i = 0; i < 4; i++) {
					if (tok.hasMoreTokens()) {
						vals[i] = tok.nextToken();
					} else {
						vals[i] = null;
					}
				}
				newList.addElement(vals);
			} // while
		} catch (java.io.IOException ioExc) {
			throw new JHLException(ioExc.getMessage());
		} catch (Exception exc) {
			LxmpUtils.ConsMesg("Exception reported in ProfileList.refreshList");
			LxmpUtils.ConsMesg(LxmpUtils.getExceptionText(exc));
		}
		lxmp.closeFile(in);
		if (newList.size() > 0) {
			longList = newList;
		} else {
			longList = null;
		}
	}

	public void removeFromList(int index) {
		if (profileList != null) {
			if (index >= 0 && index < profileList.size()) {
				profileList.removeElementAt(index);
				if (detailsList != null) {
					detailsList.removeElementAt(index);
				}
			}
		}
	}
}
