import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/*********************************************************************/
/**
* This class implements the library for ViewConfiguration class.<p>
*
*/
public class ConfigLib
{
	// Values for ConnDef.iState
	protected static final int ST_CONN_ABSENT 		= 0;	// undefined
	protected static final int ST_SERV_ABSENT 		= 1;	// server not defined
	protected static final int ST_CONN_IN_TREE 		= 2;	// connection defined in tree
	protected static final int ST_CONN_TESTED 		= 3;	// connection exists on server
	protected static final int ST_CONN_TESTING 		= 4;	// connection is being tested
	protected static final int ST_CONN_ERROR		= 5;	// error during connection test


	// Data for connection table
	private Vector vSrvDefs = new Vector();				// Service definitions
	private Vector connDefs;							// Vector of ConnDef's
	/**
	 * Indexed by ConnDef.iSeq; entry 0 owns the ServiceDefinition the others are built from.
	 */
	private ServDef[]	remServers;						// Array of server definitions
	private int iNrServers;								// Number of servers
	private int iServDone;								// Number of servers still being tested

	static final String[] viewTitleStd = {
		"Server",
		"Connection",
		"State"
	};
	protected static final int iColumnsStd = viewTitleStd.length;
	static final String[] viewTitleDbg = {
		"Server",
		"Connection",
		"State",
		"Type",
		"Template",
		"Args",
	};
	protected static final int iColumnsDbg = viewTitleDbg.length;

	private ServiceFolder srvFld;						// Service folder
	private String sInitError;							// Initial error message
	private String sLastError;							// Last error message
	public String sPlanError;							// Error while creating a plan
	public String lastSaveError;						// Error while saving changes
	private String[] servList;							// Server names from service definition
	private String[][] serviceDescr0;					// Service description
	private String[][] serviceDescr1;					// Alternate service description

	// Actual servers involved in serviceDefinition
	private Vector actServers = new Vector();

	// Action listener interface
	private LxActionListener lxAction;
	private LxmpConnection lxmp;

	// Placeholder for connections not known locally
	private Profile dumPrf;
	private ConnectionFolder dumCon;

	// Data for delayed parameter value selection
	public int iProfile;								// Index in company matrix of selection
	/**
	 * [0] holds the section value taken from the connection parameters; [1] holds its description
	 * once buildCompanyMatrixFull found it.
	 */
	public String[] secKey = new String[2];
	private Configuration cfgCur;
	public boolean bUpdatesPending;

	private LxFolder lxParent;
	protected String sName;
	protected String sServerPathName;
	private boolean bDebugMode = false;

    public ConfigLib(Folder lxParent, LxActionListener lxAction, LxmpConnection lxmp)
    {
    	this.lxAction = lxAction;
    	this.lxmp = lxmp;

		// The placeholder folder stands for connections without a local folder.
		// checkServerConnections and getServerConnections append it to the local list, and entries
		// bound to it count as tested.
		dumPrf = new Profile("Other RDBMS", "NoRDBMS", "-", "-");
   		dumCon = new ConnectionFolder(0);
		dumCon.setLxFolderName("#other");				// dummy name
		dumCon.setConnectionProfile(dumPrf);

		if (lxParent instanceof Configuration)
		{
    		cfgCur        = (Configuration) lxParent;
			sName         = cfgCur.getServerFileName();
			sServerPathName = cfgCur.getServerFilePath();
			this.lxParent = cfgCur.getParentFolder();
			srvFld        = (ServiceFolder) this.lxParent;

			// connDefs has no initializer, so it is always null here and the file is always read.
			if (connDefs == null)
			{
				connDefs = new Vector();
				readConnDefs();
				if (sInitError != null)
				{
					return;
				}
			}
			// refreshData returns null on success, leaving sInitError null.
			sInitError = refreshData();
		}
		else
		{
			cfgCur = null;
			this.lxParent = lxParent;
			connDefs = new Vector();
			// Only a folder of type 14 is taken as the service folder; any other type leaves
			// srvFld null and records sInitError.
			if (((Folder) this.lxParent).getFolderType() == 14)
			{
		    	srvFld = (ServiceFolder) this.lxParent;
			}
			else
			{
				if (sInitError == null)
				{
					sInitError = "Unexpected parent folder "+this.lxParent.lxFolderName;
				}
			}
		}
    }

	// =================================================================
	// =========== private methods =====================================
	// =================================================================

	private void DebgMesg(String sMessage)
	{
		LxmpUtils.DebgMesg(sMessage);
	}

	/**
	*  Add a connection of the indicated connectionfolder to the configuration.
	*
	* @param    iCurr   - index in vector of this connection (entry preceding the new one)
	* @param    conFld  - connection folder.
	* @return   int     - index in vector of the additional connection; -1 on error.
	*
	*/
	public int addConnection(int iCurr, ConnectionFolder conFld)
	{
		// The new entry goes right after iCurr and takes server, sequence, ServiceDefinition and
		// outpost from that entry. Returns -1 when iCurr is out of range.
		int iRc = -1;

		if (iCurr >= 0 && iCurr < connDefs.size())
		{
			ConnDef connDefVictim = (ConnDef) connDefs.elementAt(iCurr);
			Profile prf = conFld.getConnectionProfile();
			String  sCnt = prf.getProfileTemplate();
			String  sTyp = prf.getProfileType();

			ConnDef connNew = new ConnDef (connDefVictim.SrvName, prf.getProfileName(), sTyp, sCnt, null);
			connNew.iState = ST_CONN_IN_TREE;
			connNew.iSeq = connDefVictim.iSeq;
			connNew.servDef = connDefVictim.servDef;
			// This selection is kept, not released; deleteConnection deselects iGroup when the
			// entry is removed.
			connNew.iGroup = connNew.servDef.selectGroup(sCnt, sTyp, 1);
			connNew.op = connDefVictim.op;
			// optionalGroup 0 means mandatory, as in getServerConnections.
			if (connNew.servDef.optionalGroup(connNew.iGroup) == 0)
			{
				connNew.setMandatory(true);
			}
			else
			{
				connNew.setMandatory(false);
			}
    		connNew.conFld = conFld;

	   		iCurr++;
    		if (iCurr < connDefs.size())
    		{
    			connDefs.insertElementAt(connNew, iCurr);
   			}
   			else
   			{
   				connDefs.addElement(connNew);
   			}
   			bUpdatesPending = true;
   			iRc = iCurr;
   		}
		return iRc;
	}

	/**
	*  Check whether all connections in this ConfigLib have been tested positive.
	*
	* @param    -
	* @return   boolean - 'true' for yes; 'false' for no.
	*
	*/
	public boolean allConnectionsTested()
	{
		// An empty or missing list counts as all tested.
		boolean bRc = true;

		if (connDefs != null && connDefs.size() > 0)
		{
			for (int i=0; i < connDefs.size(); i++)
			{
				ConnDef  connDef = (ConnDef) connDefs.elementAt(i);
				if (connDef.iState != ST_CONN_TESTED)
				{
					bRc = false;
					break;
				}
			}
		}
		return bRc;
	}

	/**
	*  Check whether all connections in this ConfigLib are valid.
	*
	* @param    -
	* @return   boolean - 'true' for yes; 'false' for no.
	*
	*/
	public boolean allConnectionsValid()
	{
		// An empty or missing list counts as not valid.
		boolean bRc = false;

		if (connDefs != null && connDefs.size() > 0)
		{
			bRc = true;
			for (int i=0; i < connDefs.size(); i++)
			{
				ConnDef  connDef = (ConnDef) connDefs.elementAt(i);
				if (connDef.iState == ST_CONN_ABSENT || connDef.iState == ST_SERV_ABSENT)
				{
					bRc = false;
					break;
				}
			}
		}
		return bRc;
	}

	/**
	*  Apply service definition request for specific server.
	*
	* @param    srvName  - server name.
	* @param    iReq     - request index (0=default; 1=alternate).
	* @param    iOpt     - option index.
	* @return   void.
	*
	*/
	public void applyGroupDefinition(String srvName, int iReq, int iOpt)
	{
		// Request 0 always applies the first default description. The alternate is used only when
		// present, with iOpt above 0 picking its second row. Unknown server names are ignored.
		int iServer = -1;

		// Determine server identifier
		if (remServers != null && remServers.length > 0)
		{
			for (int i = 0; i < remServers.length; i++)
			{
				if (remServers[i].SrvName.equals(srvName))
				{
					iServer = i;
					break;
				}
			}
		}

		// Apply the requested description
		if (iServer >= 0)
		{
			ServDef servDef = remServers[iServer];
			String[] strDescr = serviceDescr0[0];
			if (iReq > 0 && serviceDescr1 != null)
			{
				strDescr = serviceDescr1[0];
				if (iOpt > 0)
				{
					strDescr = serviceDescr1[1];
				}
			}
			servDef.applyGroupDefinitions(strDescr);
		}
	}

	/**
	*  Build company matrix from values supplied via connection parameters.
	*
	* @param    index	- index in vector of connection.
	* @param    sKey	- keys in parameter list
	* @return   Object[][] - matrix of companies on success; null on error
	*/
	public Object[][] buildCompanyMatrixFromParams(int index, String[] sKey)
	{
		// Builds rows {selected, company, description}: the company from sKey[2] first, then every
		// other vParams entry, with the first getMaxCompanies rows ticked. Example: company A,
		// vParams {A,"Alpha"},{B,"Beta"},{C,"Gamma"} and a maximum of 2 give (true,A,Alpha),
		// (true,B,Beta), (false,C,Gamma). sKey[0] is not read here.
		Object[][] cmpDta = null;
		ServDef servDef = remServers[0];
		Vector vTemp;
		sLastError = null;

		if (( connDefs != null) && ( index >= 0) && ( index < connDefs.size()))
		{
			boolean     bDone = false;
			ConnDef     connDef = (ConnDef) connDefs.elementAt( index);
			String[]    sParams = null;
			String[]    sValues = null;

			bDone = readProfile( servDef, connDef, "companySelection");
			if (bDone)
			{
				sParams = connDef.prof.getParameters( servDef.lxmp);
				sValues = connDef.prof.getValues();
				String sAllow = getProfileParam( sParams, sValues, sKey[1]);
				if (sAllow == null)
				{
					sLastError = "Key "+sKey[1]+" not found in connection "+connDef.ConName;
				}
				else
				{
					String sCompany = getProfileParam( sParams, sValues, sKey[2]);
					if (sCompany == null)
					{
						sLastError = "Key "+sKey[2]+" not found in connection "+connDef.ConName;
					}
					else
					{
						// Both halves of secKey start as the sKey[1] value. buildCompanyMatrixFull
						// later looks the section up by secKey[0] and overwrites secKey[1] with
						// its description.
						secKey[0] = sAllow;
						secKey[1] = sAllow;
						vTemp = new Vector();
						vTemp.addElement( sCompany);
						vTemp.addElement( sCompany);

						// The selected company is always row 0.
						iProfile = 0;
						if (connDef.vParams != null)
						{
							for (int i=0; i < connDef.vParams.size(); i++)
							{
								String[] sVT = (String[] ) connDef.vParams.elementAt(i);

								if (sVT[0].equals(sCompany))
								{
									// Add selected value, if not yet in list
									vTemp.setElementAt(sVT[1], 1);
								}
								else
								{
									vTemp.addElement( sVT[0]);
									vTemp.addElement( sVT[1]);
								}
							}
						}
						int iNum = vTemp.size() / 2;
						cmpDta = new Object[iNum][3];
						int iPar = 0;
						int iProcs = srvFld.getMaxCompanies();
						for (int i=0; i < iNum; i++)
						{
							if (i < iProcs)
							{
								cmpDta[i][0] = new Boolean( true);
							}
							else
							{
								cmpDta[i][0] = new Boolean( false);
							}
							cmpDta[i][1] = vTemp.elementAt(iPar);
							cmpDta[i][2] = vTemp.elementAt(iPar+1);
							iPar += 2;
						}
					}
				}
			}
		}
		else
		{
			sLastError = "Illegal connection argument";
		}

		return cmpDta;
	}

	/**
	*  Build company matrix from values supplied via server access
	*
	* @param    iCnd	- index in vector of connection.
	* @param    sKey    - keys from cfg file: parameter, section, value
	* @return   Object[][] - matrix of companies on success; null on error
	*/
	public Object[][] buildCompanyMatrixFull(int iCnd, String[] sKey)
	{
		Object[][]    sRc = null;
		ServDef       sdf = remServers[0];
		sLastError = null;

		if (( connDefs != null) && ( iCnd >= 0) && ( iCnd < connDefs.size()))
		{
			ConnDef     cnd = (ConnDef) connDefs.elementAt( iCnd);
			String[]    sParams = null;
			String[]    sValues = null;
			String sSelect;
			String sOldSec;

			sParams = cnd.prof.getParameters( sdf.lxmp);
			sValues = cnd.prof.getValues();
			sOldSec = getProfileParam( sParams, sValues, sKey[0]);
			if (sOldSec == null)
			{
				sLastError = "Key "+sKey[0]+" not found in connection "+cnd.ConName;
				return null;
			}
			else
			{
				// Section value selected previously
				String sSecKey = secKey[0];

				// Ask connected server for company details
				String[] sConTxt = null;
				String sError = null;
				try
				{
					String sTempFil = null;
					// sOldSec, the value of parameter sKey[0] in this connection, selects the
					// environment whose details the server writes to a temporary file. That file
					// is then read back as lines.
					sTempFil = sdf.lxmp.LCM_GetEnvironmentDetails( cnd.ConTempl, sOldSec);
					if (sTempFil == null)
					{
						sError = "Failed to get connection details";
					}
					else
					{
						sConTxt = LxmpUtils.fileReadintoString(sdf.lxmp, sTempFil);
					}
				}
				catch (IOException ie)
				{
					sError = "IO exception while reading connections details";
				}
				catch (JHLException je)
				{
					sError = "JHL exception while reading connections details";
				}
				if (sConTxt == null)
				{
					if (sError == null)
					{
						sError = "Failed to collect values for " + sKey[2];
					}
					sLastError = sError;
					return null;
				}
				else
				{

					Vector vTemp = new Vector();

					// Process company description
					int iVal;
					int iBase = -1;
					int iLev = -1;
					String sValue;
					String sName;

					sSelect = getProfileParam( sParams, sValues, sKey[2]);
					if (sSelect == null)
					{
						sLastError = "Key "+sKey[2]+" not found in connection "+cnd.ConName;
						return null;
					}
					// The selected company is always the first pair. Its description starts as its
					// own name and is replaced if the section lists it.
					vTemp.addElement( sSelect);
					vTemp.addElement( sSelect);

					// Find matching line in section
					for (int i=0; i < sConTxt.length; i++)
					{
						String sSrch = sKey[1] + "=";
						// secKey[0] was stored by buildCompanyMatrixFromParams. Only a line whose
						// sKey[1] value equals it opens the section, and that line's description
						// is kept in secKey[1].
						String[] sKy = matchKey( sConTxt[i], sSrch, sSecKey);
						if (sKy != null)
						{
							secKey[1] = sKy[1];
							iBase = i + 1;
							// The section starts on the next line, one level deeper than the
							// matching line.
							iLev = determineLevel( sConTxt[i].charAt(0));
							iLev++;
							break;
						}
					}
					if (iBase < 0)
					{
						sLastError = "Value "+sSecKey+" not found for key "+sKey[1];
						return null;
					}

					// Process section
					for (int i=iBase; i < sConTxt.length; i++)
					{
						// Lines at the section level are candidates, deeper lines are skipped, and
						// the first shallower line ends the section. Since iLev is at least 1, any
						// line starting with a printable character (level 0) ends it.
						iVal = determineLevel( sConTxt[i].charAt(0));
						if (iVal == iLev)
						{
							String sSrch = sKey[2] + "=";
							String[] sKy = matchKey( sConTxt[i], sSrch, null);

							if (sKy != null)
							{
								sName = sKy[0];
								sValue = sKy[1];

								if (sSelect.equals( sName))
								{
									// Add selected value, if not yet in list
									vTemp.setElementAt(sValue, 1);
								}
								else
								{
									vTemp.addElement( sName);
									vTemp.addElement( sValue);
								}
							}
						}
						else
						{
							if (iVal < iLev)
							{
								break;
							}
						}
					}

					// List of parallelisable companies determined
					int iNum = vTemp.size() / 2;
					Object[][] cmpDta = new Object[iNum][3];
					iBase = 0;
					// Every row starts unselected; the main company and the companies stored in
					// vParams are then ticked.
					for (iVal=0; iVal < iNum; iVal++)
					{
						cmpDta[iVal][0] = new Boolean( false);
						cmpDta[iVal][1] = vTemp.elementAt(iBase);
						cmpDta[iVal][2] = vTemp.elementAt(iBase+1);
						iBase += 2;
					}

					// Pre-select main company
					iProfile = setCompanySelected( cmpDta, sSelect);

					// iProfile was set from row 0, the main company. Companies in vParams that the
					// section does not list are ignored by setCompanySelected.
					if (cnd.vParams != null)
					{
						// Pre-select parallelizable companies
						for (iVal=0; iVal < cnd.vParams.size(); iVal++)
						{
							String[] sVT = (String[] ) cnd.vParams.elementAt(iVal);

							setCompanySelected( cmpDta, sVT[0]);
						}
					}
					sRc = cmpDta;
				}
			}
		}
		else
		{
			sLastError = "Illegal connection argument";
		}

		return sRc;
	}

	/**
	*  Check whether additional connections can be created.
	*
	* @param    index	- index in vector of connection.
	* @return   boolean - true: optional and other connections exists / false: none can be added
	*/
	public boolean canAddConnections(int index)
	{
		boolean bRc = false;
		Vector vTemp = findNewConnections( index, null);

		if ((vTemp != null) && (vTemp.size() > 0))
		{
			bRc = true;
		}
		return bRc;
	}

	/**
	*  Change the indicated connection in the configuration.
	*
	* @param    iPos    - index of configuration entry to be changed.
	* @param    conFld  - new connection folder.
	* @return   String  - error description on failure; null on success.
	*
	*/
	public String changeConnection(int iPos, ConnectionFolder conFld)
	{
		String sRc = null;
		ConnDef  connDef;
		Profile  prf;

		if (iPos >= 0 && iPos < connDefs.size())
		{
			connDef = (ConnDef) connDefs.elementAt(iPos);
			prf = conFld.getConnectionProfile();
			// Dropping prof and vParams makes the next readProfile load the new profile and
			// discards the old connection's parameters.
			connDef.prof = null;
			connDef.ConName = prf.getProfileName();
			connDef.ConType = prf.getProfileType();
			connDef.ConTempl = prf.getProfileTemplate();
    		connDef.conFld = conFld;
			connDef.iState = ST_CONN_IN_TREE;
			connDef.vParams = null;
   			bUpdatesPending = true;
   		}
   		else
   		{
   			sRc = "Invalid selection";
   		}

		return sRc;
	}

	/**
	*  Inquiry of changes pending for configuration data.
	*
	* @param    -
	* @return   boolean - true: changes have been registered; false: no changes pending.
	*
	*/
	public boolean changesPending()
	{
		return bUpdatesPending;
	}

	/**
	*  Check for each server in this configuration instance which of its connections
	* are known locally.
	*
	* @param    -
	* @return   void
	*
	*/
	private void checkConnections()
	{
		if (lxAction == null)
		{
			LxmpUtils.ConsMesg("++ checkConnections: lxAction == null");
			return;
		}
		
		// Get top level connections
		ConnDef connDef;
		// iProc marks a server sequence once handled. The first entry of each server starts
		// checkServerConnections, which covers all later entries of that server. Every iSeq must
		// be below iNrServers.
		int[] iProc = new int[iNrServers];
		for (int i=0;i<iNrServers;i++)
		{
			iProc[i] = 0;
		}
		for (int i=0;i<connDefs.size();i++)
		{
			connDef = (ConnDef) connDefs.elementAt(i);

			// Failing servers are ignored
			if (iProc[connDef.iSeq] == 0)
			{
				iProc[connDef.iSeq] = 1;
				if (connDef.iState != ST_SERV_ABSENT)
				{
					checkServerConnections( i);
				}
			}
		}
	}

	/**
	*  Check the mandatory connections of a server.
	*
	* @param    sServer  - server name.
	* @return   String[] - result of the check; null if the server is not part of the configuration.
	*
	*/
	public String[] checkMandatoryConnections( String sServer)
	{
		String[] sConDesc = null;
		ConnDef  connDef;

		int i;
		for (i=0;i<connDefs.size();i++)
		{
			connDef = (ConnDef) connDefs.elementAt(i);
			if (connDef.SrvName.equals( sServer))
			{
				sConDesc = connDef.servDef.checkMandatoryConnections(1);
				break;
			}
		}
 		return sConDesc;
	}

	/**
	*  Check a server providing connections.
	*
	* @param    iIndex - index of connection to be processed.
	* @return   void
	*
	*/
	private void checkServerConnections(int iIndex)
	{
		ConnDef connDef = (ConnDef) connDefs.elementAt(iIndex);
		int iSeq = connDef.iSeq;

		//Retrieve all local connections
		Vector    vRetVal = lxAction.getConnectionsList(
			connDef.SrvName, -1);

		// if non are defined, refer the specific entries to
		// the 'unknown connection'.
		if (vRetVal == null)
		{
			vRetVal = new Vector();
		}
		// Appending the placeholder lets entries named like its profile match it as well.
		if (dumCon != null)
		{
			vRetVal.addElement( dumCon);
		}

		for (int j=iIndex;j<connDefs.size();j++)
		{
			connDef = (ConnDef) connDefs.elementAt( j);

			if (connDef.iSeq != iSeq)
			{
				continue;
			}
			else
			{
				// There is no break: if several folders share the entry's name, the last one wins.
				// A placeholder match always marks the entry tested.
				for (int k=0;k<vRetVal.size();k++)
				{
					ConnectionFolder conFld =
						(ConnectionFolder) vRetVal.elementAt( k);
					String  sConnName = conFld.getConnectionProfile().getProfileName();

					if (sConnName.equals( connDef.ConName))
					{
						connDef.iState = ST_CONN_IN_TREE;

						// Connection known locally is already tested positive
						// since there are no means to determine whether it exists
						// on the server
						if (dumCon != null && conFld.equals( dumCon))
						{
							connDef.iState = ST_CONN_TESTED;
						}
						connDef.conFld = conFld;
					}
				}
			}
		}

		return;
	}

	/**
	*  Check the servers providing connections.
	*
	* @param    iSrvCount - total number of servers.
	* @param    sCurSrv   - currently selected server (only used in connection testing).
	* @return   String    - error message on failure; null on success.
	*
	*/
	public String checkServers( int iSrvCount, String sCurSrv)
	{
		String sTemp = null;
		OutPost[] opLst;
		String sHostName;							// Name of local host
		ConnDef connDef;
		ServDef servDef;

		if (lxAction == null)
		{
			LxmpUtils.ConsMesg("++ checkServers: lxAction == null");
			return "Internal initialization problem";
		}

		// Service descriptions to be retrieved only once
		sTemp = getServiceDescription( iSrvCount);
		if (sTemp != null)
		{
			return sTemp;
		}

		opLst = lxAction.getTreeRemoteServers();

		// iNrServers defined when reading configuration
		if (connDefs.size() > 0)
		{
			// With a configuration file, the servers come from the entries, indexed by iSeq; every
			// iSeq must be below iSrvCount.
			servList = new String[iSrvCount];
			for (int i=0;i<connDefs.size();i++)
			{
				connDef = (ConnDef) connDefs.elementAt( i);
				servList[connDef.iSeq] = connDef.SrvName;
			}
		}
		else
		{
			Vector vTemp = new Vector();

			// Determine servers from service installation
			sHostName = LxPortal.sHostName;
			// first server is either the first entry in the service definition or the Main Server
			vTemp.addElement( sCurSrv);
			// Order decides roles: sCurSrv first, then the portal host, then each outpost host not
			// already listed. Index 0 gets the default service description.
			if (sCurSrv.equals( sHostName) == false)
			{
				vTemp.addElement( sHostName);
			}
			if (opLst != null)
			{
				for (int i=0;i<opLst.length;i++)
				{
					String sTmp = opLst[i].getRemoteHost();
					if (sTmp.equals( sCurSrv) == false && sTmp.equals( sHostName) == false)
					{
						vTemp.addElement(sTmp);
					}
				}
			}
			iSrvCount = vTemp.size();
			servList = new String[iSrvCount];

			// Number of determined servers is dynamic
			for (int i=0;i<servList.length;i++)
			{
				servList[i] = (String) vTemp.elementAt(i);
			}
			// actServers briefly holds these names. It is cleared and refilled with ServDef
			// objects below, since connDefs is empty on this path.
			actServers = vTemp;
		}

		// List of determined servers
		if (bDebugMode)
		{
			for (int i=0;i<servList.length;i++)
			{
				LxmpUtils.ConsMesg("++ server "+i+": "+servList[i]);
			}
		}

		remServers = new ServDef[iSrvCount];
		// Only server 0 reads its ServiceDefinition. Later servers are built from server 0's
		// sdGroups and use the second description when one exists, else the first.
		remServers[0] = new ServDef( servList[0], serviceDescr0[0], null, lxmp);
		// Get the service descriptions per server
		// Take first description

		int iTmp = 1;								// Either zero or one
		if (serviceDescr0.length < 2)
		{
			iTmp = 0;
		}
		for (int i=1; i < iSrvCount; i++)
		{
			remServers[i] = new ServDef( servList[i], serviceDescr0[iTmp], remServers[0].sdGroups, lxmp);
		}

		// Servers determined from service installation are all involved
		if (connDefs.size() <= 0)
		{
			actServers.removeAllElements();
			for (int i=0; i < remServers.length; i++)
			{
				actServers.addElement( remServers[i]);
			}
		}

		// check, whether local server is included in service definition
		sHostName = lxmp.getShortHostName();
		for (int i = 0; i < remServers.length; i++)
		{
			servDef = (ServDef) remServers[i];

			// determine whether the server can be accessed
			servDef.op = determineOutpost( servDef.SrvName, opLst);
			// bWasOpen ends up false only for a remote server whose outpost has no login.
			// Connections opened for such a server later are the ones closeLxmpConnection and
			// setLxmpConnection(null) close.
			servDef.bWasOpen = true;
			
			if (servDef.SrvName.equals( sHostName ))
			{
				servDef.lxmp = lxmp;
				servDef.bMainConnection = true;
			}
			else
			{
				if (servDef.op != null)
				{
					servDef.lxmp = servDef.op.getLxmpLoginRemote();
					if (servDef.lxmp == null)
					{
						servDef.bWasOpen = false;
					}
				}
			}
		}

		Vector vEmptyServers = new Vector();
		int[] iProc = new int[remServers.length];
		for (int i=0;i<connDefs.size();i++)
		{
			boolean bSrvExists = false;
			connDef = (ConnDef) connDefs.elementAt(i);
			servDef = remServers[connDef.iSeq];
			// Each entry now uses its server's ServiceDefinition, so group selections are kept per
			// server.
			connDef.servDef = servDef.sdGroups;

			// May exist already...
			if (iProc[connDef.iSeq] == 0)
			{
				iProc[connDef.iSeq] = 1;
				actServers.addElement( remServers[connDef.iSeq]);
			}

			// An entry already marked absent keeps bSrvExists false and is not reported again.
			if (connDef.iState != ST_SERV_ABSENT)
			{
				connDef.op = servDef.op;
				// A server counts as reachable when it has an outpost or is the portal host
				// itself, compared case-insensitively.
				if (connDef.op == null && connDef.SrvName.equalsIgnoreCase( LxPortal.sHostName) == false)
				{
					bSrvExists = false;
				}
				else
				{
					bSrvExists = true;
				}
			}
			connDef.iGroup = connDef.servDef.selectGroup( connDef.ConTempl, connDef.ConType, 1);

			// Connection with optional server definition can be undefined.
			if (connDef.servDef.optionalGroup(connDef.iGroup) == 0)
			{
				connDef.setMandatory(true);
			}
			else
			{
				connDef.setMandatory(false);
			}

			if (bSrvExists == false)
			{
				if (connDef.iState != ST_SERV_ABSENT)
				{
					connDef.iState = ST_SERV_ABSENT;
					// Later entries of the same server are marked absent too. The server is
					// therefore listed once in vEmptyServers, and those entries skip this block.
					setState( connDef.iSeq, ST_SERV_ABSENT, i+1);
					vEmptyServers.addElement( connDef.SrvName);
				}
			}
			else
			{
				// Reachable servers start at ST_CONN_ABSENT; checkConnections raises entries that
				// have a local folder.
				connDef.iState = ST_CONN_ABSENT;
			}
		}

		if (bDebugMode)
		{
			if (vEmptyServers.size() > 0)
			{
				if (cfgCur != null)
				{
					LxmpUtils.ConsMesg("Node "+cfgCur.lxFolderName+": "+vEmptyServers.size()+" servers not in tree");
				}
				else
				{
					LxmpUtils.ConsMesg("Service "+lxParent.lxFolderName+": "+vEmptyServers.size()+" servers not in tree");
				}
				for (int i=0; i < vEmptyServers.size(); i++)
				{
					LxmpUtils.ConsMesg("Server "+i+": "+(String)vEmptyServers.elementAt(i));
				}
				return null;
			}
		}
		return null;
	}
	
	public void clearServerList()
	{
		actServers.removeAllElements();
	}

	/**
	*  Close the connection of the indicated server, if it was not open before.
	*
	* @param    serverName - server name
	* @return   -
	*
	*/
	public void closeLxmpConnection(String serverName)
	{
		// Only a connection that was not open at checkServers time is closed; the ServDef keeps
		// its lxmp reference.
		int index = -1;
		if (remServers != null && remServers.length > 0)
		{
			for (int i = 0; i < remServers.length; i++)
			{
				if (remServers[i].SrvName.equals(serverName))
				{
					index = i;
					break;
				}
			}
		}
		
		if (index >= 0)
		{
			ServDef svrDef = remServers[index];
			if (svrDef.bWasOpen == false && svrDef.lxmp != null)
			{
				svrDef.lxmp.closeLxmpConnection();
			}
		}
	}

	/**
	*  Finds an list of optional or other connections that can be added.
	*
	* @param    iGroup	 - index of the connection group.
	* @param    otherDef - connection definition of the server
	* @return   Vector  - list of additional connections.
	*
	*/
	public Vector connectionVector(int iGroup, ConnDef otherDef)
	{
		// Returns null when the server has no local connections, and an empty vector when none
		// target iGroup; findNewConnections turns the latter into null. The entry's own folder is
		// left out.
		Vector vRc2 = null;
		Vector vConn = null;
		ConnectionFolder confld;

		vConn = lxAction.getConnectionsList( otherDef.SrvName, -1);

		if ((vConn != null) && (vConn.size() > 0))
		{
			Object obi;	
			vRc2 = new Vector();
			for (int j=0; j < vConn.size(); j++)
			{
				obi = (Object) vConn.elementAt(j);
				if (obi instanceof ConnectionFolder)
				{
					confld = (ConnectionFolder) obi;
					// ignore connection in question
					if (confld.equals( otherDef.conFld))
					{
						continue;
					}
					else
					{
						Profile prf = confld.getConnectionProfile();
						String  sTmplS = prf.getProfileTemplate();
						String  sTypeS = prf.getProfileType();
						if (otherDef.servDef.targetConnection( sTmplS, sTypeS, iGroup))
						{
							vRc2.addElement( confld);
						}
					}
				}
			}

		}
		return vRc2;
	}


	/**
	*  Finds the optional or other connections that can be realized with
	* the connection currently existing in this ConfigLib at the indicated position.
	*
	* @param    iPos    - index of a connection in this ConfigLib instance.
	* @return   Vector  - list of additional connections.
	*
	*/
	public Vector connectionsOfType( int iPos)
	{
		// Returns null for a bad position or an absent server, and an empty vector when the server
		// has no local connections. Otherwise it returns the candidates, or null if there are
		// none. Candidates are folders with the same template and type or targeting the entry's
		// group, minus folders used by any entry.
		Vector vRc = null;

		Vector vTemp = null;
		Vector vConn = null;
		int iCurrGrp;
		String      sTargetTmpl;
		String      sTargetType;

		if (iPos >= 0 && iPos < connDefs.size())
		{
			ConnDef connDef = (ConnDef) connDefs.elementAt(iPos);
			ConnectionFolder confld;

			// Use this connection's service definition
			if (connDef.iState != ST_SERV_ABSENT &&
				connDef.servDef != null)
			{
				vConn = lxAction.getConnectionsList( connDef.SrvName, -1);
				vTemp = new Vector();
				vRc = vTemp;

				if ( (vConn != null) && (vConn.size() > 0))
				{
					Object obi;	
					for (int j=0; j < vConn.size(); j++)
					{
						obi = (Object) vConn.elementAt(j);
						if (obi instanceof ConnectionFolder)
						{
							confld = (ConnectionFolder) obi;
							// ignore connection in question
							if (confld.equals( connDef.conFld))
							{
								continue;
							}
							Profile prf = confld.getConnectionProfile();
							String  sTmplS = prf.getProfileTemplate();
							String  sTypeS = prf.getProfileType();
							if ( connDef.ConTempl.equals( sTmplS) &&
								connDef.ConType.equals( sTypeS))
							{
								vTemp.addElement( confld);
							}
						}
					}

					// allow more instances of current connection type
					iCurrGrp = connDef.servDef.selectGroup( connDef.ConTempl, connDef.ConType, 1);
					connDef.servDef.deselectGroup( iCurrGrp);

					if (iCurrGrp >= 0)
					{
						Profile      prf;
						for (int i=0;i<vConn.size();i++)
						{
							confld = (ConnectionFolder) vConn.elementAt(i);

							prf = confld.getConnectionProfile();
							sTargetTmpl = prf.getProfileTemplate();
							sTargetType = prf.getProfileType();

							if (connDef.servDef.targetConnection( sTargetTmpl, sTargetType, iCurrGrp))
							{
								if (vTemp.contains(confld) == false)
								{
									vTemp.addElement( confld);
								}
							}
						}
					}

					if (vTemp.size() > 0)
					{
						Vector vRc2 = new Vector();
						for (int j=0;  j < vTemp.size(); j++)
						{
							confld = (ConnectionFolder) vTemp.elementAt(j);
							for (int k=0; k < connDefs.size(); k++)
							{
								// connDef is reused here; the entry at iPos is not needed after
								// this point.
								connDef = (ConnDef) connDefs.elementAt(k);
								if (confld.equals( connDef.conFld ))
								{
									confld = null;
									break;
								}
							}
							if (confld != null)
							{
								vRc2.addElement( confld);
							}
						}
						vTemp = vRc2;
					}

					if (vTemp.size() > 0)
					{
						vRc = vTemp;
					}
					else
					{
						vRc = null;
					}
				}
			}
		}
		return vRc;
	}

	/**
	*  Create additional profiles as copies from an existing profile.
	*
	* @param    index       - index in ConnDefs Vector.
	* @param    sParam      - name of parameter providing the name; value(0) from configuration file.
	* @return   String      - error message for some connections on failure;
	*                         null on success.
	*
	*/
	public String createExtraProfiles( int index, String sParam)
	{
		String sError = null;
		String sRc = null;
		ConnDef connDef;
		ServDef servDef;

		if (( connDefs != null) && ( index >= 0) && ( index < connDefs.size()))
		{
			connDef = (ConnDef) connDefs.elementAt( index);
			// With zero or one parameter there is nothing to copy, and null is returned as
			// success.
			if (connDef.vParams != null && connDef.vParams.size() > 1)
			{
				servDef = remServers[connDef.iSeq];
				boolean bDone = readProfile( servDef, connDef, "createProfiles");
				if (bDone)
				{
					String[] sParams = connDef.prof.getParameters( servDef.lxmp);
					int iIX = getProfileParam( sParams, sParam);
					if (iIX < 0)
					{
						return "Parameter "+sParam+" not found in connection "+connDef.ConName;
					}
					else
					{
						String[]     sVT;
						String       sNewConn;
						String       sTmp;
						int          iRetried = -1;
						// Counts only copies that succeeded; deleteExtraProfiles removes at most
						// this many.
						connDef.iProfilesCreated = 0;
						// Entry 0 of vParams belongs to the connection itself, so copies start at
						// 1. Each copy is named by makeTempConnectionName, the same name makePlan
						// binds the extra commands to and deleteExtraProfiles removes.
						for (int i=1; i < connDef.vParams.size(); i++)
						{
							sRc = null;
							sVT = (String[]) connDef.vParams.elementAt(i);
							sNewConn = connDef.makeTempConnectionName( sVT[0]);
							try
							{
								connDef.prof.copyProfile( sNewConn, iIX, sVT[0], servDef.lxmp);
								// Count created profiles
								connDef.iProfilesCreated++;
							}
							catch (JHLException je)
							{
								// check whether new connection exists already
								LxmpError err = servDef.lxmp.getErrorInfo();

								// Only this LCM error leads to one delete-and-retry of the
								// clashing profile. Any other failure is reported with the
								// exception text, and the loop goes on with the next parameter.
								if (err != null && err.Comp.equals("LCM") && err.Code.equals("61"))
								{
									sTmp = "Connection "+sNewConn+" already existing on server "+connDef.SrvName;
									LxmpUtils.DebgMesg(sTmp+" [iRetried = "+iRetried+"]");
									if (iRetried != i)
									{
										// Attempt to delete existing connection (once).
										try
										{
											if (servDef.lxmp.LCM_DeleteProfile(sNewConn))
											{
												iRetried = i;
											}
										}
										catch (Exception eDel)
										{
										}
										if (iRetried == i)
										{
											// Copy once more
											i--;
											continue;
										}
									}
									sRc = sTmp;
								}
								else
								{
									sRc = "JHL exception while creating connection "+sNewConn+" on server "+connDef.SrvName;
									sTmp = je.getMessage();
									if (sTmp != null)
									{
										sRc += " [" + sTmp + "]";
									}
								}
							}
							if (sRc != null)
							{
								if (sError == null)
								{
									sError = sRc;
								}
								else
								{
									// Errors are collected one per line; a failure does not stop
									// the remaining copies.
									sError += "\n" + sRc;
								}
							}
							iRetried = -1;
						}
					}
				}
				else
				{
					sError = sLastError;
				}
			}
		}

		return sError;
	}

	/**
	*  Delete the connection entry from the configuration.
	*
	* @param    iPos - index of configuration entry to be deleted.
	* @return   boolean - 'true' for deleted; 'false' for not deleted.
	*
	*/
	public boolean deleteConnection(int iPos)
	{
		boolean bRc = false;
		ConnDef  connDef;

		if (iPos >= 0 && iPos < connDefs.size())
		{
			connDef = (ConnDef) connDefs.elementAt(iPos);
			if (connDef.servDef != null)
			{
				// The group selection held by the entry is released before removal.
				connDef.servDef.deselectGroup(connDef.iGroup);
			}
			connDefs.removeElementAt(iPos);
			bRc = true;
			bUpdatesPending = true;
		}
		return bRc;
	}

	/**
	*  Delete additional profiles as copies from an existing profile.
	*
	* @param    -
	* @return   -
	*
	*/
	public void deleteExtraProfiles()
	{
	   ServDef servDef;					// Indexed server definition
	   ConnDef connDef;					// Indexed Connection definition
	   String sTmp;						// Long name of temp connection
	   String sError;

		// Walks parameters from 1 in the order createExtraProfiles used and stops after
		// iProfilesCreated deletions. Servers without an open connection are skipped, and failures
		// are only logged.
		for (int i=0;i<connDefs.size();i++)
		{
			connDef = (ConnDef) connDefs.elementAt( i);

			// Only if connection has been processed (and any copies made)
			if (connDef.vParams == null || connDef.vParams.size() <= 1)
			{
				continue;
			}
			servDef = (ServDef) remServers[connDef.iSeq];
			if (servDef.lxmp != null)
			{
				// Prepare to remove additional profiles
				for (int j=1; j < connDef.vParams.size(); j++)
				{
					// Stop when all created profiles are removed
					if (connDef.iProfilesCreated <= 0)
					{
						break;
					}

					// Count created profiles
					connDef.iProfilesCreated--;

					String[] sVT = (String[]) connDef.vParams.elementAt( j);
					sTmp = connDef.makeTempConnectionName( sVT[0]);

					sError = null;
					try
					{
						// attempt to delete connection
						if (servDef.lxmp.LCM_DeleteProfile( sTmp) == false)
						{
							sError = "failed to delete connection "+sTmp+" on server "+connDef.SrvName;
						}
					}
					catch (IOException e)
					{
						sError = "IO exception while deleting connection "+sTmp+" on server "+connDef.SrvName;
						sTmp = e.getMessage();
						if (sTmp != null)
						{
							sError += " [" + sTmp + "]";
						}
					}
					if (sError != null)
					{
						LxmpUtils.ConsMesg( sError);
					}
				}
			}
		}
	}

	/**
	*  Determine the level indicated by the character in column 0.
	*
	* @param    iLl  - character in column 0
	* @return   int  - 0: undefined; other: indentation.
	*
	*/
	private int determineLevel( int iLl)
	{
		// A control character (code below 32) in column 0 gives the level directly; any printable
		// character gives 0. Example: code 2 gives level 2, a letter gives 0.
		int iLev = 0;

		if (iLl < 32)
		{
			iLev = iLl;
		}
		return iLev;
	}

	/**
	*  Determine the outpost for connecting to a specific host.
	*
	* @param    srvName - remote server name
	* @param    opLst   - Array of outposts
	* @return   OutPost - outpost for remote server.
	*
	*/
	private OutPost determineOutpost(String srvName, OutPost[] opLst)
	{
		OutPost    opRc = null;

		if (opLst != null)
		{
			for (int i=0; i < opLst.length; i++)
			{
				opRc = opLst[i];

				// retrieve remote server with matching name
				String sTmp = opRc.getRemoteHost();
				if (srvName.equals( sTmp))
				{
					return opRc;
				}
			}
			opRc = null;
		}
		return opRc;
	}

	/**
	*  Attempts to execute the connection test described by the indicated sequence-id.
	*
	* @param    vwCfg - viewconfiguration
	* @param    iSeq  - index of remote servers.
	* @return   void
	*
	*/
	public void executeTest(ViewConfiguration vwCfg, int iSeq)
	{

		// Runs on a TestThread for the entries of server iSeq. Column 2 of the view is the State
		// column, and row i matches entry i because getAllConnections keeps vector order.
		ConnDef  connDef;
		ServDef  servDef;
		String   sRc = null;

		// Attempt to execute the test for each connection on server iSeq
		for (int i=0;i<connDefs.size();i++)
		{
			connDef = (ConnDef) connDefs.elementAt(i);
			if (connDef.iSeq != iSeq)
			{
				continue;
			}
			else
			{
				// Don't test OS connection, since they are always o.k.
				if (connDef.servDef.getGroupName( connDef.iGroup).equals( "OS")||
					connDef.iState == ST_CONN_TESTED)
				{
					// Entries of the OS group and entries already tested are shown as valid
					// without a server call.
					connDef.iState = ST_CONN_TESTED;
					vwCfg.rebuildRow( i, 2, "Valid");
					continue;
				}

				// Entries without a local folder are left untested, with their state unchanged.
				if (connDef.conFld != null)
				{
					boolean bRc = true;
					String sTmp;
					connDef.iState = ST_CONN_TESTING;
					vwCfg.rebuildRow( i, 2, "Validating");

					servDef = remServers[connDef.iSeq];
					LxmpConnection lxm = servDef.enableConnection( connDef.ConName);
					if (lxm == null)
					{
						vwCfg.rebuildRow( i, 2, "Not Connected");
						// Returns at once: this entry keeps ST_CONN_TESTING, and later entries of
						// this server are not tested.
						return;
					}

					// Profile to be tested at least once
					sTmp = connDef.ConName;
					connDef.sDetails = null;
					try
					{
						bRc = lxm.LCM_TestProfile( sTmp);
						if (bRc == false)
						{
							sRc = "Failure while testing connection "+sTmp+".";
							LxmpError err = lxm.getErrorInfo();
							if (err != null)
							{
								sRc = err.Text;
								if (sRc != null)
								{
									if (sRc.equals("Profile not found"))
									{
										sRc = "Connection not existing";
									}
									vwCfg.rebuildRow( i, 2, sRc);
								}
								if (err.Details != null)
								{
									sRc += "\n" + err.Details.Text;
									connDef.sDetails = err.Details.Text;
								}
							}
						}
					}
					catch (IOException je)
					{
						sRc = "IOException while testing connection "+sTmp;
						String sMsg = je.getMessage();
						if (sMsg != null && sMsg.length() > 0)
						{
							sRc += "\nError: " + sMsg;
						}
					}
					// The first failing test ends the run for this server. The entry becomes
					// ST_CONN_ERROR, and the rest keep their state.
					if (sRc != null)
					{
						LxmpUtils.ConsMesg(sRc+" ["+sTmp+"]");
						connDef.iState = ST_CONN_ERROR;
						return;
					}

					// Profile tested positive
					connDef.iState = ST_CONN_TESTED;
					vwCfg.rebuildRow( i, 2, "Valid");
				}
			}
		}
	}

	/**
	*  Find a connection in the given vector.
	*
	* @param    conVec  - connDef's vector to search.
	* @param    srvName - server name of the connection.
	* @param    conName - connection name.
	* @return   ConnDef - matching connection; null if not found.
	*
	*/
	private ConnDef findConnection( Vector conVec, String srvName, String conName)
	{
		ConnDef fndCon = null;

		// Ensure valid vector
		if (conVec == null)
		{
			return fndCon;
		}

		// search for indicated connections
		ConnDef cDef;
		for (int i=0; i < conVec.size(); i++)
		{
			cDef = (ConnDef) conVec.elementAt( i);
			if ( cDef.SrvName.equalsIgnoreCase( srvName) &&
				cDef.ConName.equalsIgnoreCase( conName))
			{
				fndCon = cDef;
				break;
			}
		}

		// return results
		return fndCon;
	}

	/**
	*  Finds an list of optional or other connections that can be added
	* to an existing connection.
	*
	* @param    iPos    - index of a connection in this ConfigLib instance.
	* @param    sGrp    - name of connection group; null for all feasible groups
	* @return   Vector  - list of additional connections.
	*/
	public Vector findNewConnections( int iPos, String sGrp)
	{
		Vector vRc = null;

		int iCurrGrp;

		if (iPos >= 0 && iPos < connDefs.size())
		{
			ConnDef connDef = (ConnDef) connDefs.elementAt(iPos);

			// Use this connection's service definition
			if (connDef.iState != ST_SERV_ABSENT &&
				connDef.servDef != null)
			{
				// Without a group name, moreOptionalConnections chooses the group; a negative
				// result means nothing can be added.
				if (sGrp == null)
				{
					iCurrGrp = connDef.servDef.moreOptionalConnections();
				}
				else
				{
					iCurrGrp = connDef.servDef.findGroup( sGrp);
				}
				if (iCurrGrp >= 0)
				{
					vRc = connectionVector(iCurrGrp, connDef);
					if (vRc != null && vRc.size() <= 0)
					{
						vRc = null;
					}
				}
			}
		}
		return vRc;
	}

	/**
	*  Find a specific connection at index 0.
	*
	* @param    sGrp    - group name of required connection.
	* @param    iError  - non-zero enables error message
	* @return   int     - index of required connection at index 0 on success; -1 on failure.
	*/
	public int findSpecificConnection(String sGrp, int iError)
	{
		int iRc = -1;
		// Only entries of server 0 are searched, with group names from server 0's definition.
		ServDef sdf = remServers[0];
		ConnDef connDef;

		for (int i=0; i < connDefs.size(); i++)
		{
			connDef = (ConnDef) connDefs.elementAt( i);
			String sTemp = sdf.sdGroups.getGroupName( connDef.iGroup);
			if (connDef.iSeq == 0 && sTemp.equals( sGrp))
			{
				iRc = i;
				break;
			}
		}

		if (iRc < 0 && iError != 0)
		{
			sLastError = "Connection for group " + sGrp + " not found";
		}
		return iRc;
	}

	/**
	*  Return connection data in matrix form.
	*
	* @param    bDebug - true issues all columns.
	* @return   String[][] - matrix holding connection data
	*
	*/
	public String[][] getAllConnections(boolean bDebug)
	{
		String[][] sResults=null;
		ConnDef  connDef;
		String   sData;
		int      iCols = iColumnsStd;

		if (bDebug)
		{
			iCols = iColumnsDbg;
		}

		if (connDefs.size() > 0)
		{
			sResults = new String[connDefs.size()][iCols];
			connDef = null;
			for (int i=0; i<sResults.length; i++)
			{
				connDef = (ConnDef) connDefs.elementAt(i);
				sResults[i][0] = connDef.SrvName;
				sResults[i][1] = Profile.getSelectionName(connDef.ConName);
				if (connDef.iState == ST_SERV_ABSENT)
				{
					sData = "Server undefined";
				}
				else
				{
					if (connDef.iState == ST_CONN_IN_TREE)
					{
						sData = "Connected";
						// An entry in the tree whose outpost lacks a remote login shows "Not
						// Connected".
						if (connDef.op != null)
						{
							// determine whether we have a connection server
							LxmpConnection lxm = connDef.op.getLxmpLoginRemote();
							if (lxm == null)
							{
								sData = "Not Connected";
							}
						}
					}
					else
					{
						if (connDef.iState == ST_CONN_ABSENT)
						{
							sData = "Connection undefined";
						}
						else
						{
							if (connDef.iState == ST_CONN_TESTED)
							{
								sData = "Valid";
							}
							else
							{
								if (connDef.iState == ST_CONN_TESTING)
								{
									sData = "Validating";
								}
								else
								{
									if (connDef.iState == ST_CONN_ERROR)
									{
										sData = "Inoperable";
									}
									else
									{
										sData = "State "+connDef.iState;
									}
								}
							}
						}
					}
				}
				sResults[i][2] = new String( sData);
				if (bDebug)
				{
			    	sResults[i][3] = new String( connDef.ConType);
			    	sResults[i][4] = new String( connDef.ConTempl);
					sData = connDef.ConArgs;
					if (sData == null)
					{
						sData = ""; 
					}
					sResults[i][5] = new String( sData);
				}
			}
		}
		else
		{
			// An empty list still yields a matrix with the right column count.
			sResults = new String[0][iCols];
		}
		return sResults;
	}

	/**
	*  Return column titles depending on debugmode.
	*
	* @param    bDebug - true - select debug columns
	* @return   String[] - column titles.
	*
	*/
	public String[] getColumnHeaders(boolean bDebug)
	{
		if (bDebug)
		{
			return viewTitleDbg;
		}
		return viewTitleStd;
	}

	/**
	*  Return list of configuration names for the selected server.<p>
	*
	* @param    sSrv      - name of server.
	* @param    iOption   - 0: install configuration; 1 server configuration
	* @param    lxmp      - lxmpConnection to use
	* @return   String[]  - array of configuration files.
	*
	*/
	static public String[] getConfigurations( String sSrv, int iOption, LxmpConnection lxmp)
	{
		String[][]   sFils = null;
		try
		{
			sFils = lxmp.getServerFileNames( sSrv, "*");
		}
		catch (EpicException ee)
		{
			// A listing failure returns one element starting with "#error#" followed by the
			// message. Callers must check for that marker before treating it as a file name.
			String[] rc = new String[1];
			rc[0] = "#error#";
			String sErr = ee.getMessage();
			if (sErr != null)
			{
				rc[0] += sErr;
			}
			return rc;
		}
		if (sFils == null)
		{
			return null;
		}

		Vector vFrmt = new Vector();
		int i;
		String sSuffixProfile = "@"+LxPortal.PROFILE+"@"+LxPortal.sHostName+".txt";
		String sSuffixDefault = "@default@"+LxPortal.sHostName+".txt";
		// Install configuration file names don't have profile name in filename
		if (iOption == 0)
		{
			// For install files any ".txt" name matches, which already covers the default suffix.
			sSuffixProfile = ".txt";
		}

		for (i=0;i<sFils.length;i++)
		{
			// Only entries whose first column is "f" are kept.
			if (sFils[i][0].equals( "f") && 
				(sFils[i][1].endsWith( sSuffixProfile) ||
				 sFils[i][1].endsWith( sSuffixDefault)))
			{
				vFrmt.addElement( sFils[i][1]);
			}
		}

		String[] sRc = null;
		// Returns null when nothing matches.
		if (vFrmt.size() > 0)
		{
			sRc = new String[vFrmt.size()];
			for (i=0;i<sRc.length;i++)
			{
				sRc[i] = (String) vFrmt.elementAt(i);
			}
		}
		return sRc;
	}

	/**
	*  Get matrix of connection data.<p>
	*
	* @param    iPos - array position to process.
	* @return   String[][] - matix of data from remote server;
	*                        null on failure.
	*
	*/
	public String[][] getConnectionMatrix(int iPos)
	{
		String[][] sConnectionData = null;
		sLastError = null;
		ConnDef    connDef;
		ServDef    servDef;

		// Ensure valid position
		if (( connDefs == null) || ( iPos < 0) || ( iPos >= connDefs.size()))
		{
			return sConnectionData;
		}

		// Get connection if not available yet
		connDef = (ConnDef) connDefs.elementAt( iPos);
		// Only entries with a local folder (in tree, tested or failed) are read from the server.
		if (connDef.iState == ST_CONN_IN_TREE ||
			connDef.iState == ST_CONN_TESTED ||
			connDef.iState == ST_CONN_ERROR)
		{
			;
		}
		else
		{
			return sConnectionData;
		}
		servDef = remServers[connDef.iSeq];

		// Attempt to read the profile
		boolean bRc = readProfile( servDef, connDef, "getConnectionMatrix");
		if (bRc)
		{
			sConnectionData = connDef.prof.getMatrixData( servDef.lxmp);
		}

		return sConnectionData;
	}

	/**
	* Return error details from last check<p>
	*
	* @param    iPos        - index of the connection
	* @return   String      - detailed error info; null: none.
	*
	*/
	public String getDetailedError( int iPos)
	{
		String sRc = null;

		if (connDefs != null && iPos >= 0 && iPos < connDefs.size())
		{
			ConnDef connDef = (ConnDef) connDefs.elementAt( iPos);
			sRc = connDef.sDetails;
		}
		return sRc;
	}

	/**
	*  Determine the group name of a connection.
	*
	* @param    index - position in connection list.
	* @param    conFld - connection folder to search; null uses ConDef
	* @return   String - name of group  or ?group? on unknown.
	*
	*/
	public String getGroupName( int index, ConnectionFolder conFld)
	{
		String sRc = null;
		if (index >= 0 && index < connDefs.size())
		{
			ConnDef connDef = (ConnDef) connDefs.elementAt(index);
			int iGroup;
			if (conFld != null)
			{
				Profile prf = conFld.getConnectionProfile();
				iGroup = connDef.servDef.selectGroup( prf.getProfileTemplate(), prf.getProfileType(), 1);
				connDef.servDef.deselectGroup( iGroup);
			}
			else
			{
				iGroup = connDef.iGroup;
			}
			sRc = connDef.servDef.getGroupName(iGroup);
		}
		// A bad index or an unknown group gives "?group?".
		if (sRc == null)
		{
			sRc = "?group?";
		}
		return sRc;
	}

	public String getInitialError()
	{
		return sInitError;
	}

	/**
	*  Determine the involved servers.
	*
	* @param    bAll - true process remServers; false ignore remote servers
	* @return   LxmpConnection[] - array of objects describing involved servers.
	*
	*/
	public LxmpConnection[] getInvolvedServers(boolean bAll)
	{
		// The array is sized by actServers but filled over remServers, so actServers must hold at
		// least remServers.length entries. bAll opens every unopened server; otherwise only the
		// portal host without an outpost is opened. Servers still unopened give null.
		LxmpConnection[] lxm = new LxmpConnection[actServers.size()];
		ServDef servDef;
		boolean bHandle = false;

		int i;
		for (i = 0; i < remServers.length; i++)
		{
			servDef = remServers[i];
			if ( (servDef.lxmp) == null)
			{
				bHandle = false;
				if (bAll)
				{
					bHandle = true;
				}
				else
				{
					// Main Server connection only at this point
					if ((servDef.op == null) && servDef.SrvName.equals( LxPortal.sHostName))
					{
						bHandle  = true;
					}
				}
				if (bHandle)
				{
					servDef.enableConnection( null);
				}
			}
			lxm[i] = servDef.lxmp;
		}
		return lxm;
	}

	/**
	* Return error from last check<p>
	*
	* @param    -
	* @return   String      - error code; null: none.
	*
	*/
	public String getLastError()
	{
		return sLastError;
	}

	// String[] sPN identifies profile names
	// String[] sPV identifies values corresponding to names
	private String getProfileParam(String[] sPN, String[]sPV, String sVal)
	{
		// sPN and sPV are parallel arrays; the first matching name wins.
		String sRc = null;

		int iPos = getProfileParam( sPN, sVal);
		if (iPos >= 0)
		{
			sRc = sPV[iPos];
		}
		return sRc;
	}

	// Returns the index of sVal in sPD; -1 if not found
	private int getProfileParam(String[] sPD, String sVal)
	{
		int iPos = -1;
		for (int i=0; i < sPD.length; i++)
		{
			if (sPD[i].equals( sVal))
			{
				iPos = i;
				break;
			}
		}
		return iPos;
	}

	/**
	*  Find the connections of a specific server
	*
	* @param    srvName  - server name.
	* @return   Object[][] - matrix holding groupname and connection data
	*
	*/
	public Object[][] getServerConnections( String srvName)
	{
		// Rows follow sGrpList: {group name, Vector of folders or null, "m"/"o"/"?", Integer group
		// index}. Returns null for an unknown server, a server without local connections, or one
		// without groups.
		Object[][] cnt=null;
		int index = -1;
	
		if (remServers != null && remServers.length > 0)
		{
			for (int i = 0; i < remServers.length; i++)
			{
				if (remServers[i].SrvName.equals(srvName))
				{
					index = i;
					break;
				}
			}
		}
		if (index < 0) return cnt;

		ServDef svrDef = remServers[index];
		Vector vRetVal;
		ConnectionFolder confld;

		//Retrieve all local connections
		vRetVal = lxAction.getConnectionsList( svrDef.SrvName, -1);

		// This check runs before the placeholder is appended, so the placeholder alone never
		// yields a matrix.
		if ( (vRetVal == null) || (vRetVal.size() <= 0)) return cnt;

		// Ensure having the default folder
		if (dumCon != null)
		{
			vRetVal.addElement( dumCon);
		}

		// Get groups from server
		int iNum = svrDef.getNumberOfGroups();
		if (iNum <= 0) return cnt;

		cnt = new Object[iNum][4];

		for (int i=0; i < iNum; i++)
		{
			String sGrp = svrDef.sGrpList[i];
			String sVal = " ";
			cnt[i][0] = sGrp;

			int iPos = svrDef.sdGroups.findGroup( sGrp);
			if (iPos >= 0)
			{
				switch (svrDef.sdGroups.optionalGroup(iPos))
				{
				  case 0:
					sVal = "m";
					break;
				  case 1:
					sVal = "o";
					break;
				  default:
					sVal = "?";
					break;
				}
				cnt[i][2] = sVal;
				// this position is required later
				cnt[i][3] = new Integer( iPos);
			}
		}

		// Populate each group with its connections
		for (int i=0; i < vRetVal.size(); i++)
		{
			confld = (ConnectionFolder) vRetVal.elementAt(i);
			Profile prf = confld.getConnectionProfile();
			String sTmpl = prf.getProfileTemplate();
			String sType = prf.getProfileType();

			// Add connection at appropriate position
			int iPos = svrDef.sdGroups.selectGroup( sTmpl, sType, 1);

			if (iPos >= 0)
			{
				// selectGroup marks the group taken; deselecting at once turns the call into a
				// plain lookup. getGroupName and connectionsOfType do the same.
				svrDef.sdGroups.deselectGroup( iPos);

				// The matrix has an entry for this connection group
				int iFound = -1;
				for (int j=0; j < cnt.length; j++)
				{
					if (((Integer)cnt[j][3]).intValue() == iPos)
					{
						iFound = j;
						break;
					}
				}
				if (iFound >= 0)
				{
					if (cnt[iFound][1] == null)
					{
						cnt[iFound][1] = new Vector();
					}

					// Append the connection as a folder
					((Vector)cnt[iFound][1]).addElement( confld);
				}
			}
		}
		return cnt;
	}

	/**
	*  Extract server details.
	*
	* @param    sClientVersInfo - version information of the local client.
	* @return   String[][] - server details for configuration process.
	*
	*/
	public String[][] getServerDetails( String sClientVersInfo)
	{
		// One row per involved server, plus a last row for the client host marked "local" and
		// "normal".
		String[][] sSrv = new String[actServers.size()+1][5];

		ServDef sd;
		for (int i=0; i < actServers.size(); i++)
		{
			sd = (ServDef) actServers.elementAt(i);
			sSrv[i][0] = sd.SrvName;
			sSrv[i][1] = sd.sServerType;
			sSrv[i][2] = sd.sExecStatus;
			sSrv[i][3] = sd.sVersionInfo;
			sSrv[i][4] = sd.sContainer;
		}

		// Get entry for also the client server
		String sTmp;
		int iIX = sSrv.length - 1;
		sTmp = lxParent.getRemoteHost();
		sSrv[iIX][0] = sTmp;
		sSrv[iIX][1] = "local";
		sSrv[iIX][2] = "normal";
		sSrv[iIX][3] = sClientVersInfo;
		sSrv[iIX][4] = null;

		return sSrv;
	}

	/**
	*  Return the server names.
	*
	* @param    -
	* @return   String[] - servernames on this node.
	*
	*/
	public String[] getServerList()
	{
		String[] sSrv = null;

		if (remServers != null && remServers.length > 0)
		{
			sSrv = new String[remServers.length];
			for (int i=0; i < sSrv.length; i++)
			{
				sSrv[i] = remServers[i].SrvName;
			}
		}
		return sSrv;
	}

	/**
	*  Determine the service description from the associated service folder.
	*
	* @param    iSrvCount    - count of known servers; synchronize with iServers
	* @return   String       - error description on failure;
	*                          null on success; which does not imply that the description was retrieved.
	*/
	private String getServiceDescription(int iSrvCount)
	{
		ComponentList cmpList;
		int    iReq = 0;
		String sSrvc;
		String sTemp = null;

		// Return if already present
		if (serviceDescr0 != null)
		{
			return sTemp;
		}

		cmpList = lxAction.getComponentList( (Folder)lxParent);
		if (cmpList == null)
		{
			sTemp = "Failed to retrieve service description for "+lxParent.lxFolderName;
		}
		else
		{
			sSrvc = srvFld.getServiceType();
			// The service type names one description, or two joined by "|" where the second is the
			// alternate; iReq counts them. Example: "X|Y" with 2 configured servers passes, while
			// 3 servers fail.
			StringTokenizer st = new StringTokenizer( sSrvc, "|");

			serviceDescr0 = cmpList.getServiceData( st.nextToken());
			serviceDescr1 = null;
			iReq = 1;
			if (st.hasMoreTokens())
			{
				serviceDescr1 = cmpList.getServiceData( st.nextToken());
				iReq = 2;
			}
			if (serviceDescr0 == null)
			{
				sTemp = "Service definition for "+lxParent.lxFolderName+" not found";
			}
			else
			{
				if (iNrServers > iReq)
				{
					// It is not allowed to have more servers than named in service defn
					serviceDescr0 = null;
					sTemp = "More servers than expected in configuration data";
				}
				else if (iSrvCount > 0 && iNrServers > 1 && serviceDescr1 != null)
				{
					// Use the alternate definition
					serviceDescr0 = serviceDescr1;
					// With an existing configuration of several servers, the alternate has become
					// the default. serviceDescr1 is cleared, so applyGroupDefinition and
					// getServiceTypes no longer see an alternate.
					serviceDescr1 = null;
				}
			}
		}
		return sTemp;
	}

	/**
	*  Extract the list of feasible service types.
	*
	* @param    -
	* @return   String[] - list of feasible service types.
	*
	*/
	public String[] getServiceTypes()
	{
		String[] sReq;

		if (serviceDescr1 != null && serviceDescr1.length >= 2)
		{
			sReq = new String[2];
			sReq[0] = serviceDescr1[0][0];
			sReq[1] = serviceDescr1[1][0];
		}
		else
		{
			sReq = new String[1];
			sReq[0] = "";
		}
		return sReq;
	}

	/*
	 *  Check whether the indicated connection is associated with a tree node
	*
	* @param    int     - index while searching vector
	* @return   boolean - true: connection associated with parent folder.
	*/
	public boolean isConnectionInTree( int iPos)
	{
		boolean bRc = false;
		ConnDef connDef;

		if (( connDefs != null) && ( iPos >= 0) && ( iPos < connDefs.size()))
		{
			connDef = (ConnDef) connDefs.elementAt( iPos);

			// The placeholder connection is never in the tree
			if (dumCon != null && dumCon.equals( connDef.conFld))
			{
				bRc = false;
			}
			else
			{
				if (connDef.iState == ST_CONN_IN_TREE ||
					connDef.iState == ST_CONN_TESTED  ||
					connDef.iState == ST_CONN_ERROR)
				{
					bRc = true;
				}
			}
		}
		return bRc;
	}

	/**
	*  Enable the server connection for the indicated connection.<p>
	* @param    int     - index while searching vector
	* @return   boolean - 'true' for success; 'false' for failure.
	*/
	public boolean makeConnectionKnown( int iPos)
	{
		// Returns true only when this call opened the server connection. false also covers a
		// profile already read or a connection already open; sLastError is set only when opening
		// failed.
		boolean bRc = false;
		ConnDef connDef;
		ServDef servDef;

		sLastError = null;
		if (( connDefs != null) && ( iPos >= 0) && ( iPos < connDefs.size()))
		{
			connDef = (ConnDef) connDefs.elementAt( iPos);

			// Nothing to do, if the profile is already read
			if (connDef.prof != null)
			{
				return bRc;
			}
			servDef = remServers[connDef.iSeq];

			// Don't repeat, if already done
			if (servDef.lxmp != null)
			{
				return bRc;
			}

			// Attempt to connect
			LxmpConnection lxm = servDef.enableConnection( connDef.ConName);
			if (lxm == null)
			{
				sLastError = servDef.sLastError;
				return bRc;
			}

			bRc = true;
		}

		return bRc;
	}


	/**
	*  Create a plan from the information in the configuration.
	*
	* @param    sName    - plan name
	* @param    srvName  - server name.
	* @return   Plan     - Plan with commands on success; null on failure
	*
	*/
	public Plan makePlan( final String sName, final String srvName)
	{
		// Collects commands for the entries of srvName. Section 0 of each entry's group is always
		// added; for groups whose optionalGroup is not 1, sections 1 and 2 are added too. The plan
		// is bound to the connection of the first entry found.
		sPlanError = null;
		MultiplePlanCreator mpcPlan = null;
		ConnDef connDef;
		String  sConn;
		String  sSp = "$";

		// Iterate over array of connection descriptions
		for (int i=0; i < connDefs.size(); i++)
		{
			connDef = (ConnDef) connDefs.elementAt(i);
			if (srvName.equals(connDef.SrvName) == false) continue;

			// Get first group
			sConn = connDef.servDef.selectWithinGroup( connDef.ConTempl, connDef.ConType, connDef.iGroup, 0);
			if (sConn != null)
			{
				// Bind to connection
				if (mpcPlan == null)
				{
					ServDef servDef = remServers[connDef.iSeq];
					mpcPlan = new MultiplePlanCreator( sName, servDef.lxmp);
				}
				mpcPlan.appendData(sConn, connDef.ConName, sSp);

				// Optional connections only contribute the first group
				if (connDef.servDef.optionalGroup(connDef.iGroup) != 1)
				{
					// Get second group
					sConn = connDef.servDef.selectWithinGroup( connDef.ConTempl, connDef.ConType, connDef.iGroup, 1);
					if (sConn != null)
					{
						mpcPlan.appendData(sConn, connDef.ConName, sSp);
					}

					// Get third group (commands)
					// Use same definition for multiple connections
					String sConNam = connDef.ConName;
					sConn = connDef.servDef.selectWithinGroup( connDef.ConTempl, connDef.ConType, connDef.iGroup, 2);
					if (sConn != null)
					{
						// Section 2 is added once per parameter: entry 0 under ConName, the others
						// under the names createExtraProfiles copied to. Example: ConName "PRD",
						// id 7, parameters A and B give "PRD" and "cB-7#PRD".
						if (connDef.vParams != null)
						{
							for (int j=0;j<connDef.vParams.size();j++)
							{
								String[] sParam = (String[]) connDef.vParams.elementAt( j);
								if (j > 0)
								{
									// Replace # by general value
									sConNam = connDef.makeTempConnectionName( sParam[0]);
								}
								// Bind to connection
								mpcPlan.appendData( sConn, sConNam, sSp);
							}
						}
						else
						{
							mpcPlan.appendData( sConn, sConNam, sSp);
						}
					}
				}
			}
		}

		// Create plan
		Plan plnPlan = null;
		String sServer = null;
		// set server name, if plan involves remote servers
		sServer = lxParent.getRemoteHost();
		// With a single involved server the plan runs locally; otherwise it targets the parent's
		// remote host.
		if (actServers.size() == 1)
		{
			sServer = "";					// always run locally
		}
		if (mpcPlan == null)
		{
			sPlanError = "No connections found for server " + srvName;
			return null;
		}
		try
		{
			plnPlan = mpcPlan.getPlan( sServer);
			// The creator's connection is released only after a plan was built.
			mpcPlan.clearLxmpConnection();
		}
		catch (MPCException pe)
		{
			plnPlan = null;
			sPlanError = pe.getMessage();
		}

		// return plan
		return plnPlan;
	}

	// String sLine identifies the line being processed
	// String sVal  identifies the key name to use for matching
	// String sVal2 identifies optional value
	private String[] matchKey(String sLine, String sVal, String sVal2)
	{
		// Returns {identifier, description} taken from the text after the first occurrence of
		// sVal, or null. The remainder is split on the EM separator and trimmed, and a missing
		// description repeats the identifier. Example: sVal "Company=" on a line holding
		// Company=100, EM, "Main plant" gives {"100", "Main plant"}.
		String[] sRc = null;
		int iIx = sLine.indexOf(sVal);
		String      sMandant;
		StringTokenizer stt;

		String [] mm = new String[1];
		mm[0] = new String( new char[] {'\u0019'});
		String sFS = new String( mm[0]);
		if (iIx < 0) return null;

		sMandant = sLine.substring( iIx + sVal.length());

		// If mandant is predetermined, then process
		if (sVal2 != null)
		{
			// this simplifies processing
			if (sMandant.startsWith( sVal2) == false)
			{
				return null;
			}
		}

		// Split the remainder into fields delimited by EM (0x19)
		stt = new StringTokenizer( sMandant, sFS);

		// Use only those with at least one field
		if (stt.countTokens() > 0)
		{
			String sTmp = stt.nextToken().trim();

			// If mandant is predetermined, then process
			if (sVal2 != null)
			{
				// Exact match after trimming. The prefix test above lets "100" through for sVal2
				// "10"; this test rejects it.
				if (sTmp.equals( sVal2) == false)
				{
					return null;
				}
			}

			// Identifier and its description
			sRc = new String[2];
			sRc[0] = sTmp;

			// An optional additional field provides the description
			sRc[1] = sRc[0];
			if (stt.hasMoreTokens())
			{
				sRc[1] = stt.nextToken().trim();
			}
		}
		return sRc;
	}

	/**
	*  Add a new connection of the given server to the configuration.<p>
	*
	* @param    String         - servername of the connection
	* @param    ConnectionFolder - connectionfolder to be added
	* @param    boolean        - required / optional connection
	* @param    String         - servertype
	* @return   String - error message on failure; null on success.
	*/
	public String newConnection( String srvName,
		ConnectionFolder conFld, boolean isReq, String sServerType)
	{
		ServDef  servDef;
		int index = -1;

		// Sanity check
		if (remServers != null && remServers.length > 0)
		{
			for (int i = 0; i < remServers.length; i++)
			{
				if (remServers[i].SrvName.equals( srvName))
				{
					index = i;
					break;
				}
			}
		}
		if (index < 0)
		{
			return "Internal error [server "+srvName+" not found]";
		}

		int iCurr = -1;
		// The server joins actServers only once.
		for (int i=0; i < actServers.size(); i++)
		{
			ServDef sd = (ServDef) actServers.elementAt( i);
			if (sd.SrvName.equals( srvName))
			{
				iCurr = i;
				break;
			}
		}
		servDef = (ServDef) remServers[index];
		if (iCurr < 0)
		{
			actServers.addElement( servDef);
		}
		servDef.sServerType = sServerType;

		// Add the connection to the data structure
		Profile prf = conFld.getConnectionProfile();
		String  sCnt = prf.getProfileTemplate();
		String  sTyp = prf.getProfileType();
 
		// Appended at the end, with iSeq set to the server's index in remServers. Unlike in
		// addConnection, the mandatory flag comes from the caller, not from the group.
		ConnDef connNew = new ConnDef( srvName, prf.getProfileName(), sTyp, sCnt, null);
		connNew.iState = ST_CONN_IN_TREE;
		connNew.iSeq = index;
		connNew.servDef = servDef.sdGroups;
		connNew.iGroup = connNew.servDef.selectGroup(sCnt, sTyp, 1);

		// No outpost assigned yet
		connNew.op = null;

		connNew.setMandatory(isReq);
		connNew.conFld = conFld;
		connDefs.addElement( connNew);

		bUpdatesPending = true;
		return null;
	}

	/**
	*  Check whether the indicated connection is optional.
	*
	* @param    int     - index while searching vector
	* @return   boolean - true: connection can be deleted.
	*/
	public boolean optionalConnection( int iPos)
	{
		boolean bRc = false;
		ConnDef  connDef;

		if (( iPos >= 0) && ( iPos < connDefs.size()))
		{
			connDef = (ConnDef) connDefs.elementAt( iPos);

			// Entries without a ServiceDefinition are never reported as deletable.
			if ((connDef.servDef != null) && (!connDef.bMandatory))
			{
				bRc = true;
			}
		}
		return bRc;
	}

	public void printConnections()
	{
		for (int i=0; i<connDefs.size(); i++)
		{
			ConnDef connDef = (ConnDef) connDefs.elementAt(i);
			LxmpUtils.ConsMesg("++ connDef.#"+i+": " + connDef);
		}
	}
	
	/**************************************************************************/
	/**
	*  Reads the connection file and initializes the array of connection descriptions.
	*
	*/
	private void readConnDefs()
	{
		// Each other line is server:connection:template:type:args. "%A%:value" adds a parameter to
		// the latest entry, and "%D%:text" describes that parameter. Missing fields stay null;
		// fields past the fifth are ignored.
		String[] sServers = null;		// Array after reading file
		String s1;							// Server name
		String s2;							// Connection to be defined
		ConnDef  connDef = null;			// Current connectionname
		StringTokenizer st;

		// Attempt to read...
		try
		{
			String sFile =LxPortal.getFullPath( 1, sServerPathName);
			sServers = LxmpUtils.fileReadintoString(lxmp,sFile);
		}
		catch (JHLException je)
		{
			LxmpUtils.ConsMesg("Node "+cfgCur.lxFolderName+": exception while reading details.");
			String sMsg = je.getMessage();
			if (sMsg != null)
			{
				LxmpUtils.ConsMesg("Error: "+sMsg);
	    	}
		}

		if (sServers == null)
		{
			// A set sInitError makes the constructor return before refreshData.
			sInitError = "Failed to read configuration details for node "+cfgCur.lxFolderName;
			return;
		}

		// Determine connections from file
		// Entries have the form server:connection:template:type:args
		for (int i=0; i < sServers.length; i++)
		{
			String sLine = sServers[i];
			if (sLine == null || sLine.length() <= 0) continue;
			// StringTokenizer drops empty fields, so in "S::T" the T becomes the connection name.
			// Only the second token of an %A% or %D% line is used, so a value containing ':' is
			// cut there.
			st = new StringTokenizer( sLine, ":");
			if (st == null) continue;
			int iFelder = st.countTokens();
			if (iFelder <= 0) continue;
			s1 = st.nextToken();
			// comment
			if (s1.startsWith("#")) continue;

			if (s1.startsWith("%A%"))
			{
				// Parameter lines before the first entry are dropped.
				if (connDef != null && iFelder > 1)
				{
					s2 = st.nextToken().trim();
					connDef.addParamValue( s2);
				}
				continue;
			}
			if (s1.startsWith("%D%"))
			{
				if (connDef != null && iFelder > 1)
				{
					s2 = st.nextToken().trim();
					connDef.addParamDescr( s2);
				}
				continue;
			}

			String sSrv = s1;
			String sCon = null;					// Connection name
			String sTyp = null;
			String sCnt = null;
			String sArg = null;

			for (int j=1; j < iFelder; j++)
			{
				s2 = st.nextToken();
				switch (j)
				{
				  case 1:
					sCon = s2;
					break;
				  case 2:
					sCnt = s2;
					break;
				  case 3:
					sTyp = s2;
					break;
				  case 4:
					sArg = s2;
					break;

				  default:
					break;
				}
			}

			// Avoid duplicate entries for pair sSrv sCon
			connDef = findConnection( connDefs, sSrv, sCon);
			// After a duplicate, connDef still points at the earlier entry, so %A% and %D% lines
			// that follow are attached to that entry.
			if (connDef != null)
			{
		        LxmpUtils.ConsMesg("Node "+cfgCur.lxFolderName+" contains duplicate connection "+sCon+" for server "+sSrv);
				continue;
			}
			else
			{
				connDef = new ConnDef( sSrv, sCon, sTyp, sCnt, sArg);
				connDefs.addElement( connDef);
			}
		}

		// Check whether there are any entries found
		if (connDefs.size() <= 0)
		{
	        LxmpUtils.ConsMesg("Node "+cfgCur.lxFolderName+" doesn't contain configuration details.");
			sInitError = "File "+sServerPathName+" doesn't contain configuration details.";
			return;
		}

		// Assign sequence index to these servers; start with index 0
		iNrServers = 0;
		// The first entry of each server gets the next sequence number. setSequence copies it to
		// the later entries of the same server (case-insensitive), which are then skipped.
		// Example: servers A, B, a, C get 0, 1, 0, 2, and iNrServers becomes 3.
		for (int i=0;i<connDefs.size();i++)
		{
			connDef = (ConnDef) connDefs.elementAt(i);

			// Don't renumber old servers
			if (connDef.iSeq >= 0)
			{
				continue;
			}
			connDef.iSeq = iNrServers++;
			setSequence(connDef.SrvName, connDef.iSeq, i+1);
		}

		DebgMesg("Node "+cfgCur.lxFolderName+" describes "+iNrServers+" servers");
	}

	/**************************************************************************/
	/**
	*  Reads the indicated connection into the connection definition.
	*
	* @param     srv    - indexed serverdefinition
	* @param     cnd    - indexed connection definition
	* @param     sOper  - current operation
	* @return    bRc    - 'true': success; 'false': error (sLastError)
	*/
	private boolean readProfile( ServDef srv, ConnDef cnd, String sOper)
	{
		// Opens the server connection if needed and reads the profile once; later calls reuse
		// cnd.prof. sOper only labels the log entry.
		boolean bRc = false;

		// Attempt to enable the connection, 
		if (srv.lxmp == null)
		{
			LxmpConnection lxm = srv.enableConnection( cnd.ConName);
			if (lxm == null)
			{
				sLastError = "Connection " + cnd.ConName + " not operable";
				return bRc;
			}
		}

		// Attempt to connect to the profile
		if (cnd.prof == null)
		{
			try
			{
				cnd.prof = new Profile(
					cnd.ConName, true, cnd.ConTempl, cnd.ConType, srv.lxmp);
			}
			catch (JHLException je)
			{
				sLastError = setError( cnd.SrvName, sOper, cnd.ConName,
					"connection profile -> "+je.getMessage());
			}
		}

		// Success, if we have a connection profile
		if (cnd.prof != null)
		{
			bRc = true;
		}
		return bRc;
	}

	/**
	* Refresh the data for this viewconfiguration instance.<p>
	*
	* @param    -
	* @return   String    - any error message; null on success
	*
	*/
	private String refreshData()
	{
		String sRc = null;
		ConnDef connDef;

		if (connDefs.size() > 0)
		{
			// Ensure recomputation
			for (int i=0;i<connDefs.size();i++)
			{
				connDef = (ConnDef) connDefs.elementAt( i);
				// -1 matches no state, not even ST_SERV_ABSENT, so checkServers evaluates every
				// entry again instead of keeping servers marked absent earlier.
				connDef.iState = -1;
			}
			if (vSrvDefs == null)
			{
				vSrvDefs = new Vector();
			}

			// Order matters: checkServers binds servDef and outposts and sets ST_SERV_ABSENT or
			// ST_CONN_ABSENT. checkConnections then raises entries known locally. sCurSrv may be
			// null here: it is only read when connDefs is empty, and this call only happens with
			// entries.
			sRc = checkServers( iNrServers, null);
			if (sRc != null)
			{
				return sRc;
			}
			checkConnections();
		}
		return sRc;
	}

	/**
	*  Write all changes to the connection definition.<p>
	*
	*/
	public int saveChanges()
	{
		// Returns 0 when nothing is pending and 1 after writing. It returns -1 when writing fails,
		// and the changes then stay pending.
		int iRc = 0;

		lastSaveError = null;

		// Check whether changes are pending
		if (bUpdatesPending == false)
		{
			return iRc;
		}

		// Format and write file
		Vector vFmtd = new Vector();
		vFmtd.addElement( "#server:connection:template:type:args");
		ConnDef connDef;
		String[] sFmtd;

		// Retrieve lines from vector
		for (int i=0; i<connDefs.size(); i++)
		{
			connDef = (ConnDef) connDefs.elementAt(i);
			sFmtd = connDef.fileFormat(-1);
			vFmtd.addElement( sFmtd[0]);
			if (connDef.vParams != null)
			{
				// Each parameter writes an %A% line and then a %D% line, the form readConnDefs
				// reads back.
				for (int j=0; j < connDef.vParams.size(); j++)
				{
					sFmtd = connDef.fileFormat( j);
					if (sFmtd != null)
					{
						vFmtd.addElement( sFmtd[0]);
						vFmtd.addElement( sFmtd[1]);
					}
				}
			}
		}
		String sFilNam =LxPortal.getFullPath( 1, sServerPathName);

		int iIntRc = lxmp.writeFile( vFmtd, sFilNam);
		if (iIntRc != 0)
		{
			iRc = -1;
			lastSaveError = "Failure while writing server file "+sFilNam;
		}
		else
		{
			bUpdatesPending = false;
			iRc = 1;
		}
	
		return iRc;
	}

	/**
	*  Save parameters for this connection, if any have been changed.
	*
	* @param    iPos - array position to process.
	* @return   void
	*
	*/
	public void saveParams( int iPos, Vector vParams)
	{
		// Ensure valid position
		if (( connDefs == null) || ( iPos < 0) || ( iPos >= connDefs.size()))
		{
			return;
		}

		// transfer
		ConnDef conTmp = (ConnDef) connDefs.elementAt( iPos);
		conTmp.saveParams( vParams);
	}

	// Select the 'sVal' company
	private int setCompanySelected( Object[][] data, String sVal)
	{
		// Ticks the first row whose company equals sVal and returns its index, or -1.
		int iRc = -1;

		for (int i=0; i < data.length; i++)
		{
			if (sVal.equals( (String) data[i][1]))
			{
				data[i][0] = new Boolean( true);
				iRc = i;
				break;
			}
		}
		return iRc;
	}
	
	public void setDebugMode(boolean bOption)
	{
		bDebugMode = bOption;
	}

	/*
	 *  Log an error description and return the error text
	*
	*/
	private String setError( String sSrv, String sOp, String sTrg, String sErr)
	{
		// The full context goes to the console; callers get only sErr.
		String sErM = "ConfigLib." + sOp + ": srv = "+ sSrv;
		if (sTrg != null)
		{
			sErM += "; trg = " + sTrg;
		}
		sErM += "; err = " + sErr;

		LxmpUtils.ConsMesg(sErM);
		return sErr;
	}

	/**
	*  Initialize the connection.<p>
	*
	* @param    lxmp   - LXM connection; null closes all server connections.
	* @return   void
	*
	*/
	public void setLxmpConnection( LxmpConnection lxmp)
	{
		this.lxmp = lxmp;
		// A non-null connection is only stored. Null tears everything down. Connections not open
		// at checkServers time are closed, and the main connection releases its server resources.
		// Outposts logged in by enableConnection are disconnected, and every outpost reference is
		// dropped.
		if (lxmp != null)
		{
			return;
		}

		// Check whether a connection has to be closed
		if (remServers != null)
		{
			for (int i = 0; i < remServers.length; i++)
			{
				ServDef svrDef = remServers[i];
				if (svrDef.lxmp != null)
				{
					DebgMesg("++ closeLxmpConnection: h = "+svrDef.lxmp.getHostName()+"; bMainConnection = "+svrDef.bMainConnection+"; bWasOpen = "+svrDef.bWasOpen);
					if (svrDef.bWasOpen == false)
					{
						svrDef.lxmp.closeLxmpConnection();
					}
					if (svrDef.bMainConnection)
					{
						try
						{
							svrDef.lxmp.closeServerResources( );
						}
						catch (Exception e)
						{
						}
					}
					svrDef.lxmp = null;

					// Outposts are dropped only for servers that had a connection.
					if (svrDef.op != null)
					{
						if (svrDef.bDisconnect)
						{
							try
							{
								svrDef.op.disconnect();
							}
							catch (Exception e)
							{
							}
						}
						svrDef.op = null;
					}
				}
			}
		}

		if (connDefs != null)
		{
			for (int i=0; i < connDefs.size(); i++)
			{
				ConnDef conTmp = (ConnDef) connDefs.elementAt( i);
				if (conTmp.op != null)
				{
					conTmp.op = null;
				}
			}
		}
		return;
	}

	/**
	*  Set the given sequence index for the given servername for all connections with index >= iStart.<p>
	*
	* @param    sSvr   - server name.
	* @param    iSeq   - sequence index.
	* @param    iStart - start index in connection table.
	* @return   int    - number of matching connections.
	*
	*/
	private int setSequence(String sSvr, int iSeq, int iStart)
	{
		int iCount = 0;
		ConnDef connDef;

		for (int i=iStart;i<connDefs.size();i++)
		{
			connDef = (ConnDef) connDefs.elementAt(i);

			if (connDef.SrvName.equalsIgnoreCase( sSvr))
			{
				connDef.iSeq = iSeq;
				iCount++;
			}
		}
		return iCount;
	}

	/**
	*  Set the execution details of an involved server.<p>
	*
	* @param    sSrv     - server name.
	* @param    sStatus  - execution status
	* @param    sCont    - container for process execution
	* @return   String    - any error message; null on success
	*
	*/
	public String setServerDetails( String sSrv, String sStatus, String sCont)
	{
		String sRc = null;
		ServDef sd = null;
		int iIX = -1;

		for (int i=0; i < actServers.size(); i++)
		{
			sd = (ServDef) actServers.elementAt( i);
			if (sd.SrvName.equals( sSrv))
			{
				iIX = i;
				break;
			}
		}
		if (iIX < 0)
		{
			return "Internal error [server "+sSrv+" not found]";
		}

		sd.sExecStatus = sStatus;
		sd.sContainer  = sCont;

		// The type follows the position in actServers. The first is "application" unless it is the
		// only server, the second "rdbms", the rest "other".
		String sSrvTyp = "other";
		switch (iIX)
		{
		  case 0:
			sSrvTyp = "application";
			if (actServers.size() == 1)
			{
				sSrvTyp = "other";
			}
			break;
		  case 1:
			sSrvTyp = "rdbms";
			break;
		  default:
			sSrvTyp = "other";
			break;
		}
		sd.sServerType = sSrvTyp;

		// getVersionInfo reads lxmp, so the server must be connected by now.
		if (sd.sVersionInfo == null)
		{
			sd.getVersionInfo();
		}
		return sRc;
	}

	/**
	*  Initialize server name.<p>
	*
	*/
	public void setServerFileName( String sFil)
	{
		// Only the first name given sticks.
		if (sName == null)
		{
			sName = sFil;
			sServerPathName = srvFld.getSubDirectory()+"/"+sName;
		}
	}

	private void setState( int iSeq, int iStat, int iStart)
	{
		ConnDef conDef;

		for (int i=iStart; i < connDefs.size(); i++)
		{
			conDef = (ConnDef) connDefs.elementAt(i);
			if (conDef.iSeq == iSeq)
			{
				conDef.iState = iStat;
			}
		}
	}
/*****************************************************************************/
// begin non-private section
/*****************************************************************************/


	/**
	*  Execute the connection test described by the ConnDef
	* objects.
	*
	* @param    vwCfg - viewconfiguration
	* @return   String - error message on failure; null on success.
	*
	*/
	public String testConnections( final ViewConfiguration vwCfg)
	{
		ServDef  servDef;
		LxmpConnection lxm;

		// Attempt to connect, if not done yet
		for (int i = 0; i < remServers.length; i++)
		{
			servDef = (ServDef) remServers[i];
			if (servDef.lxmp == null)
			{
				lxm = servDef.enableConnection( null);
				if (lxm == null)
				{
					return servDef.sLastError;
				}
			}
		}

		// Start the clock
		vwCfg.startTimer();

		// Execute each server in a different thread
		iServDone = iNrServers;
		// One thread per server sequence; each handles only entries of its own iSeq. iServDone
		// starts at the thread count, and the thread bringing it to zero sends the final
		// rebuildRow(-1, -1, ...).
		for (int i=0; i < iNrServers; i++)
		{
			TestThread tt0 = new TestThread( this, vwCfg, i);
			tt0.start();
		}
		return null;
	}

	/*****************************************************************************/
	// Class to hold connection descriptions

	class ConnDef
	{
		String SrvName;
		int iState;

		// Techical ID of server is an index
		int iSeq;
		ServiceDefinition servDef;
		int iGroup;								// Which group has been assigned
		boolean bMandatory;						// Is connection mandatory?
		OutPost op;

		// Actual name of connection
		String ConName;
		String ConType;
		String ConTempl;
		String ConArgs;							// Args from original file

		ConnectionFolder conFld;

		Profile prof;							// Connection profile
		int iProfilesCreated;					// Number of copied profiles
		String sDetails;						// Error details of last test

		// Copy constructor
		public ConnDef(ConnDef cd)
		{
			// Copies only the logical fields. Sequence is reset to -1 and state to ST_CONN_ABSENT,
			// and servDef, outpost, folder, profile and parameters start empty.
			SrvName = cd.SrvName;

			// Technical data
			iState = ConfigLib.ST_CONN_ABSENT;
			iSeq = -1;

			// Logical data
			ConName = cd.ConName;
			ConType = cd.ConType;
			ConTempl = cd.ConTempl;
			ConArgs = cd.ConArgs;
			bMandatory = cd.bMandatory;
			iGroup = cd.iGroup;
		}

		public ConnDef(String srv, String con, String typ, String tmp, String arg)
		{
			SrvName = srv;

			// Technical data
			iState = ConfigLib.ST_CONN_ABSENT;
			iSeq    = -1;

			// Logical data
			ConName = con;
			ConType = typ;
			ConTempl = tmp;
			ConArgs  = arg;

			prof = null;
			op  = null;
			bMandatory = false;
		}

		/**
		*  Set the description of the last appended parameter.
		*
		* @param    String sDesc  - long name.
		* @return   void 
		*
		*/
		boolean bParamState;		// true - setup state / false - processing state
		public void addParamDescr( String sDesc)
		{
			if (sDesc == null || sDesc.length() <= 0) return;
			// Only the first description after an %A% value is taken; bParamState blocks later
			// ones.
			if (bParamState)
			{
				((String[])vParams.lastElement())[1] = sDesc;
				bParamState = false;
			}
			return;
		}

		/**
		*  Append a parameter value to this object.
		*
		* @param    String sParam - parameter name.
		* @return   void 
		*
		*/
		public void addParamValue( String sParam)
		{
			if (sParam == null || sParam.length() <= 0) return;
			String[] sDscr; 
			if (vParams == null)
			{
				vParams = new Vector();
			}
			sDscr = new String[2];
			sDscr[0] = sParam;
			vParams.addElement( sDscr);
			bParamState = true;
			return;
		}

		Vector vParams;		// Parameter descriptions as strings

		/**
		*  Format to be put into an file entry.
		*
		* @param    int iPara - parameter index. -1 for plain connection entry.
		* @return   String[] - formatted data.
		*
		*/
		public String[] fileFormat( int iPara)
		{
			String[] sRet = null;

			// The plain entry mirrors the line parsed by readConnDefs; a null ConArgs leaves a
			// trailing colon.
			if (iPara < 0)
			{
				sRet = new String[1];
				sRet[0] = SrvName;
				sRet[0] += ":"+ConName;
				sRet[0] += ":"+ConTempl;
				sRet[0] += ":"+ConType;
				sRet[0] += ":";
				if (ConArgs != null)
				{
					sRet[0] += ConArgs;
				}
			}
			else
			{
				// param and descr
				if (vParams == null || iPara < 0 || iPara >= vParams.size()) return null;
				String[] sParam = (String[]) vParams.elementAt( iPara);
				sRet = new String[2];
				sRet[0] = "%A%:"+sParam[0];
				sRet[1] = "%D%:"+sParam[1];
			}
			return sRet;
		}

		/**
		*  Create a temporary "canonized" connection name for this connection.<p>
		*
		* @param    sParam - parameter specifying essential difference
		* @return   String - "c"+sParam+"-"+IdNumber+"#"+ConName
		*
		*/
		public String makeTempConnectionName( String sParam)
		{
			// The format is "c"+sParam+"-"+id+"#"+ConName, with "unknown" as id when there is no
			// Configuration. Example: "B", id 7, "PRD" give "cB-7#PRD". Equal input gives equal
			// names, which is how deleteExtraProfiles and makePlan find the copies.
			String sTm1 = "-unknown";
			if (cfgCur != null)
			{ 
				sTm1 = "-"+cfgCur.getIdNumber();
			}
			sTm1 = "c"+sParam+sTm1+"#";
			sTm1 += ConName;
			return sTm1;
		}

		/**
		*  Store the given parameters and their descriptions into this instance of a connection.
		*
		* @param    Vector vP - parameter values and descriptions.
		* @return   void 
		*
		*/
		public void saveParams( Vector vP)
		{
			// Marks changes when the sizes differ or an old pair has no identical pair in vP;
			// order is ignored. Example: {A,a},{B,b} against {B,b},{A,a} is no change. vP replaces
			// vParams in every case.
			if (vParams != null && vP.size() == vParams.size())
			{
				for (int i=0; i < vParams.size(); i++)
				{
					int iExpt = -1;
					String[] param1 = (String[]) vParams.elementAt(i);
					for (int j=0; j < vP.size(); j++)
					{
						String[] param2 = (String[]) vP.elementAt(j);
						if (param2[0].equals( param1[0]) && param2[1].equals( param1[1]))
						{
							iExpt = i;
							break;
						}
					}
					if (iExpt < 0)
					{
						bUpdatesPending = true;
						break;
					}
				}
			}
			else
			{
				bUpdatesPending = true;
			}
			vParams = vP;
		}

		public void setMandatory(boolean isReq)
		{
			bMandatory = isReq;
		}

		/**
		*  Return a description of this object.
		*
		* @param    -
		* @return   String -
		*
		*/
		public String toString()
		{
			String sAr = "";
			if (ConArgs != null)
			{
				sAr = ":a="+ConArgs;
			}
			String sRc = SrvName+":s="+iState+":i="+iSeq+":p="+ConName+":"+ConTempl+" | "+ConType+":g="+iGroup+":m="+bMandatory + sAr;
			return sRc;
		}
	}

	/*****************************************************************************/
	// Class for server definitions
	/*****************************************************************************/
	class ServDef
	{
		String  SrvName;
		LxmpConnection lxmp;					// Lxm connection
		boolean bMainConnection;				// lxmp = "my own"
		boolean bWasOpen;
		boolean bDisconnect;					// Set true, if connection has been invoked
		ServiceDefinition sdGroups;

		OutPost op;
		String  sExecStatus;

		String sVersionInfo;
		boolean SrvAppl = false;

		String sServerType;
		private String servFile;

		// Information to be inserted into server name if known
		String sContainer;

		public ServDef( String sSv, String[] sDF, ServiceDefinition sdf, LxmpConnection lx)
		{
			SrvName = sSv;
			// servFile is always null here, so it is read from the service folder for each
			// ServDef.
			if (servFile == null)
			{
				servFile = srvFld.getServiceFile();
			}
			// Only server 0 passes null and reads the definition; the others are built from server
			// 0's sdGroups.
			if (sdf == null)
			{
				sdGroups = ServiceDefinition.getDefinition( servFile, vSrvDefs, lx);
			}
			else
			{
				// Copy relevant data otherwise
				sdGroups = new ServiceDefinition( sdf);
			}
			applyGroupDefinitions( sDF);
		}

		private String   sDisplay;
		private String   sDefString;
		private String[] sGrpList;
		public void applyGroupDefinitions( String[] sDF)
		{
			// sDF[1] is a ';' list of name=n. n above 0 makes the group mandatory and n below 0
			// optional. An n of 0, text that is no number, and -13 (the marker for such text) drop
			// the entry, as do entries without '=' or starting with it. Example: "A=1;B=-2;C=0"
			// gives A mandatory, B optional and sGrpList {A, B}.
			sDisplay = sDF[0];
			sDefString = sDF[1];

			StringTokenizer st0 = new StringTokenizer( sDefString, ";");
			int iGrp = st0.countTokens();
			if (iGrp > 0)
			{
				sGrpList = new String[iGrp];
			}
			String sOne;
			int iPos;
			String sReq;
			int iEnb;

			// Groups are reset first, so a later call replaces the previous settings instead of
			// adding to them.
			sdGroups.resetGroups();
			Vector vGrp = new Vector();
			for (int i=0;i<iGrp;i++)
			{
				sOne = st0.nextToken();
				iPos = sOne.indexOf( "=");
				if (iPos > 0)
				{
					sReq = sOne.substring( 0, iPos);
					try
					{
						iEnb = Integer.parseInt(sOne.substring(iPos+1));
					}
					catch (NumberFormatException ne)
					{
						iEnb = -13;
					}
					if (iEnb == -13 || iEnb == 0)
					{
					}
					else
					{
						boolean bOpt = false;
						if (iEnb < 0)
						{
							bOpt = true;
						}
						sdGroups.adjustOptional( sReq, bOpt);
						vGrp.addElement( sReq);
					}
				}
			}
			// Place keys into array
			int iSiz = vGrp.size();
			if (iSiz > 0)
			{
				sGrpList = new String[iSiz];
				for (int i=0; i< iSiz; i++)
				{
					sGrpList[i] = (String) vGrp.elementAt(i);
				}
			}
			DebgMesg("++ applyGroupDefinitions: file = "+servFile+"; sDisplay = "+sDisplay+"; details = "+sDefString);
		}

		String sLastError;
		public LxmpConnection enableConnection( String sCon)
		{
			// Does nothing when a connection exists. The portal host gets a local connection, and
			// other servers need an outpost. An outpost that is up is used directly; otherwise it
			// is logged in, and bDisconnect then tells setLxmpConnection(null) to disconnect it.
			// Returns null with sLastError set on failure.
			sLastError = null;
			if (lxmp == null)
			{
				if (SrvName.equalsIgnoreCase( LxPortal.sHostName))
				{
					lxmp = new LxmpConnection();
					lxmp = openConnection( lxmp);
				}
				else
				{
					if (op == null)
					{
						sLastError = setError( SrvName, "enableConnection", sCon, "OutPost undefined");
						return lxmp;
					}
					if (op.isServerUpAndConnected( false, true))
					{
						lxmp = new LxmpConnection( op);
						lxmp = openConnection( lxmp);
					}
					else
					{
						// attempt to log in to the remote server
						String sError = op.doJustLogin(false, 1);
						if (sError != null)
						{
							sLastError = setError( SrvName, "enableConnection", sCon, sError);
							return lxmp;
						}
						lxmp = op.getLxmpLoginRemote();
						if (lxmp != null)
						{
							bDisconnect = true;
						}
					}
				}
				if (lxmp == null)
				{
					sLastError = setError( SrvName, "enableConnection", sCon, "can't open server connection");
					return lxmp;
				}
				// Version info is fetched once per server.
				if (sVersionInfo == null)
				{
					getVersionInfo();
				}
			}
			return lxmp;
		}

		/**
		*  Provide number of different groups.
		*
		* @param    -
		* @return   (int) - size of group array
		*
		*/
		public int getNumberOfGroups()
		{
			int iGrp = 0;
			if (sGrpList != null)
			{
				iGrp = sGrpList.length;
			}
			return iGrp;
		}

		public void getVersionInfo()
		{
			if (lxmp.isRemote())
			{
				sVersionInfo = LxmpUtils.getVersionInfo(lxmp, 2);
			}
			else
			{
				sVersionInfo = LxPortal.sPortalName + " " + LxPortal.sPortalFullVersion;
			}
		}

		private LxmpConnection openConnection(LxmpConnection lxm)
		{
			// On failure returns null and records the reason in sLastError.
			try
			{
				// May throw an exception
				lxm.openLxmpConnection();
			}
			catch (Exception e1)
			{
				sLastError = setError( lxm.getShortHostName(), "openConnection", lxm.getHostAndIP(), e1.getMessage());
				lxm = null;
			}
			return lxm;
		}
	}

	// Class to handle each server in its own Thread
	static class TestThread extends Thread
	{
		private final ConfigLib owner;

		ViewConfiguration vwCfg;
		int iSeq;

		public TestThread( ConfigLib o, ViewConfiguration vC, int iSq)
		{
			// Thread name
			super( "TestThread-"+iSq);

			owner = o;
			vwCfg = vC;
			iSeq  = iSq;
		}

		/**
		*  The 'run' method executes the connection tests
		* for all commands defining them.
		*
		* @param    -
		* @return   -
		*
		*/
		public void run()
		{
			// Any exception from the test is caught, so the thread still counts itself down.
			String sRc = null;

			try
			{
				owner.executeTest( vwCfg, iSeq);
			}
			catch (Exception e)
			{
				sRc = "Unexpected exception ["+e.getMessage()+"]";
				e.printStackTrace();
			}

			// Last thread updates display
			owner.iServDone--;
			if (owner.iServDone <= 0)
			{
				vwCfg.rebuildRow( -1, -1, sRc);
			}
		}
	}
}
