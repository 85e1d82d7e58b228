/*
 * Holds portal options: a list of partner names with one selected, and a list of optional services
 * with on/off flags, read from and written to options.txt on the server. The static fields hold
 * the shared loaded values and are filled once by readData. Each instance copies them in its
 * constructor, edits that working copy, and saveData writes the copy both to the server and back
 * into the statics. dataChanged compares the working copy with the statics. Each non-empty line is
 * stored base64-encoded behind a "#!" prefix.
 */
import java.io.BufferedReader;
import java.util.Vector;

//******************************************************************
public class Parameters
//******************************************************************
// read/write options.txt
// global variables hold actual values
//
{

	/**
	 * Working selection index into pPartners; -1 when nothing is selected.
	 */
	private int 	pInx;
	private Vector 	pPartners;
	/**
	 * Working services as {name, flag} pairs, where flag "1" means on and "0" means off.
	 */
	private Vector 	pServices = new Vector();

	private static int 	iPartner = -1; // index = currently used partner
	private static Vector 	partners = new Vector(); // all possible partners 
	private static Vector 	services = new Vector();
	private static String osType = null;
	/**
	 * Set after the first readData even if reading failed, so the file is not read again.
	 */
	private static boolean bDataRead = false;

	/**
	 * getFile receives this path with a leading "/", while isServerFile and writeFile receive it
	 * without one.
	 */
	private static final String sFile ="profiles/admin/options.txt";

	//------------------------------------------------------
	public Parameters()
	//------------------------------------------------------
	{
		String pair[],serv[];
		// Service pairs are copied, so edits to the working list leave the shared pairs untouched
		// until saveData. Partner strings are added as they are.
		if (!bDataRead)
			readData();
		for (int i=0; i < services.size(); i++)
		{
			pair = (String[])services.elementAt(i);
			serv = new String[2];
			serv[0] = new String(pair[0]); // name
			serv[1] = new String(pair[1]); // use flag
			pServices.addElement(serv);
		}
		pPartners = new Vector();
		for (int i=0; i < partners.size(); i++)
			pPartners.addElement(partners.elementAt(i));
		pInx = iPartner;
	}

	//------------------------------------------------------
	public boolean addPartner(String name)
	//------------------------------------------------------
	{
		// A duplicate name is rejected with false; a new name goes only into the working list.
		for (int i=0; i < pPartners.size(); i++)
		{
			if (((String)pPartners.elementAt(i)).equals(name))
				return false;
		}
		pPartners.addElement(name); // new partner in list
		return true;
	}

	//------------------------------------------------------
	public void addService(String name)
	//------------------------------------------------------
	{
		// Unlike addPartner, this adds straight to the shared list with the flag off and ignores
		// names already present. Instances built earlier do not see it in their working copy.
		String pair[];
		if (!bDataRead)
			readData();
		int iInx = -1;
		for (int i=0; i < services.size(); i++)
		{
			pair = (String[])services.elementAt(i);
			if (pair[0].equals(name))
			{
				iInx = i;
				break;
			}
		}	
		if (iInx < 0)
		{
			pair = new String[2];
			pair[0] = name;
			pair[1] = "0";
			services.addElement(pair);
		}
	}

	//------------------------------------------------------
	public Object[][] buildServiceTable()
	//------------------------------------------------------
	{
		String pair[];
		if (!bDataRead)
			readData();
		// Returns null when there are no services, otherwise rows of {name, Boolean}. The rows
		// come from the shared list, not the working copy.
		if (services.size() <= 0)
			return null;
		Object table[][] = new Object[services.size()][2];
		for (int i=0; i < services.size(); i++)
		{
			pair = (String[])services.elementAt(i);
			boolean bUse = false;
			if (pair[1].equals("1"))
				bUse = true;
			table[i][0] = pair[0];
			table[i][1] = new Boolean(bUse);
		}
		return table;
	}

	//------------------------------------------------------
	public boolean dataChanged()
	//------------------------------------------------------
	{
		String pair[],serv[];
		boolean result = false;
		// Partners differ when the selection, the count or any name at the same position differs.
		// Services are compared by name and flag position by position, so a reordering also counts
		// as a change.
		if (iPartner == pInx && partners.size() == pPartners.size())
		{
			for (int i=0; i < partners.size(); i++)
			{
				String old = (String)partners.elementAt(i);
				String pn = (String)pPartners.elementAt(i); 
				if (!old.equals(pn))
				{
					result = true;
					break;
				}
			}
		}
		else
			result = true;
		if (result)
			return result;
		if (services.size() == pServices.size()) 
		{
			for (int i=0; i < services.size(); i++)
			{
				pair = (String[])services.elementAt(i);
				serv = (String[])pServices.elementAt(i);
				if (!pair[0].equals(serv[0]) || !pair[1].equals(serv[1]))
				{
					result = true;
					break;
				}
			}
		}
		else
			result = true;
		return result;			
	}

	//------------------------------------------------------
	public boolean deletePartner(int index)
	//------------------------------------------------------
	{
		boolean result = false;
		if (index >= 0 && index < pPartners.size())
		{
		 	// Returns true only when the selected partner is deleted, which also clears the
		 	// selection. A selection after the removed index shifts down, e.g. pInx 3 with index 1
		 	// gives pInx 2.
		 	if (pInx == index)
			{
				result = true;
				pInx = -1; // deleted partner was selected
			}
			else if (pInx > index)
				pInx--;
			pPartners.removeElementAt(index);
		}
		return result;
	}

	//------------------------------------------------------
	public static String getOStype()
	//------------------------------------------------------
	{
		// Fetched once from the portal's login connection and cached in osType.
		if (osType == null)
			osType = LxPortal.lxmpLogin.getOStype();
		return osType;
	}

	//------------------------------------------------------
	public String getPartnerName()
	//------------------------------------------------------
	{
		String pn = null;
		if (!bDataRead)
			readData();
		// Reads the saved selection from the shared state, not the working pInx.
		if (iPartner >= 0 && iPartner < partners.size())
			pn = (String)partners.elementAt(iPartner);
		return pn;
	}

	//------------------------------------------------------
	public Vector getPartners()
	//------------------------------------------------------
	{
		// An empty working list is reported as null.
		if (pPartners.size() <= 0)
			return null;
		return pPartners;
	}

	//------------------------------------------------------
	public String getSelectedPartnerName()
	//------------------------------------------------------
	{
		// pInx must be a valid index here; with no selection (-1), elementAt throws.
		String name = (String)pPartners.elementAt(pInx);
		return name;
	}

	//------------------------------------------------------
	private static String inputLine(String line)
	//------------------------------------------------------
	{
		String nw = line;
		// Lines with the "#!" prefix are base64-decoded; any other line is used as it is.
		if (line.startsWith("#!"))
			nw = new String(MimeEncoder.decodeB64(line.substring(2) ));
		return nw;
	}

	//------------------------------------------------------
	public static boolean matchOStype(String osName)
	//------------------------------------------------------
	{
		boolean result = false;
		if (osType == null)
			osType = LxPortal.lxmpLogin.getOStype();
		// Compared case-insensitively against the cached server OS type.
		result = osType.equalsIgnoreCase(osName);
		return result;
	}

	//------------------------------------------------------
	public int nrOptionalServices()
	//------------------------------------------------------
	{
		return services.size();
	}
	//------------------------------------------------------
	private void outputLine(Vector obj,String line)
	//------------------------------------------------------
	{
		String nw = line;
		// Every written line passes through here, so the file holds only encoded lines plus blank
		// separators.
		nw = new String("#!"+MimeEncoder.encodeB64( nw.getBytes() ));
		obj.addElement(nw);
	}
	//------------------------------------------------------
	private void readData()
	//------------------------------------------------------
	{
		// cS and cP hold the counts declared by the count lines; -1 until seen.
		int cS = -1, cP = -1, len;
		boolean success = true;
		String token, line;
		BufferedReader br;
		LxmpConnection conn = LxPortal.lxmpLogin;
		try
		{
			if (conn.isServerFile(sFile))
			{
				br = conn.getFile("/"+sFile);
				if (br != null)
				{
					// Each line has the form action;id;value. Lines that are empty, or whose first
					// or second ';' is missing or at position 0, are skipped. The value is
					// everything after the second ';'.
					while ( (line = br.readLine()) != null )
					{
						len = line.length();
						if (len <= 0)
							continue;
						String text = inputLine(line);
						int pos1 = text.indexOf(";");
						if (pos1 <= 0)
							continue;
						String act = text.substring(0, pos1).trim();
						String obj = text.substring(pos1+1).trim();

						pos1 = obj.indexOf(";");
						if (pos1 <= 0)
							continue;
						String id = obj.substring(0, pos1).trim();
						token = obj.substring(pos1+1).trim();

						// A second count line for the same list, or a count for an unknown list,
						// sets success to false, so everything read is discarded. A non-numeric
						// count throws and ends reading through the catch below.
						if (act.equalsIgnoreCase("count"))
						{
							int count = new Integer(token).intValue();
							if (id.equals("services"))
							{
								if (cS < 0)
								{
									cS = count;
									continue;
								}
								cS = -1;
							}
							else if (id.equals("partners"))
							{
								if (cP < 0)
								{
									cP = count;
									continue;
								}
								cP = -1;
							}
							success = false;
							continue;
						}
						if (act.equalsIgnoreCase("service"))
						{
							String[] service = new String[2];
							String use = "0";
							if (id.equals("1"))
								use = "1";
							service[0] = token;
							service[1] = use;
							services.addElement(service);
						}
						else if (act.equalsIgnoreCase("partner"))
						{
							partners.addElement(token);
							// The first partner with id "1" becomes the selected one; later ones
							// are ignored.
							if (iPartner < 0 && id.equals("1"))
								iPartner = partners.size()-1;
						}
					}
					conn.closeFile(br);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		String ok = null;
		// Each list must match its declared count; e.g. "count;services;2" followed by three
		// service lines fails. A missing count stays -1, which never equals a size, so a file
		// without both count lines yields empty options.
		if (success)
		{
			if (services.size() != cS)
				ok = "services";
			if (partners.size() != cP)
				ok = "partners";
		}
		// Marked as read before the clean-up, so a bad file is not retried and the options stay
		// empty.
		bDataRead = true;
		if (!success || ok != null)
		{
			iPartner = -1;
			services.removeAllElements();
			partners.removeAllElements();
		}
	}

	//------------------------------------------------------
	public boolean saveData()
	//------------------------------------------------------
	{
		Vector obj = new Vector();
		boolean result = false;
		String pair[];
		// Counts go first, matching what readData checks.
		outputLine(obj, "count;services;" + pServices.size());
		outputLine(obj, "count;partners;" + pPartners.size());

		obj.addElement(""); // empty line --> better view
		// The shared lists and iPartner are replaced from the working copy before the write is
		// attempted, so they change even when the write fails.
		partners.removeAllElements();
		for (int i=0; i < pPartners.size(); i++)
		{
			String partner = (String)pPartners.elementAt(i);
			partners.addElement(partner);
			String id = "0";
			// The selected partner is written with id 1, which readData turns back into iPartner.
			if (i == pInx)
				id = "1";
			outputLine(obj, "partner;" + id + ";" + partner);
		}
		if (obj.size() > 0)
			obj.addElement(""); // empty line --> better view
		iPartner = pInx;

		services.removeAllElements();
		for (int i=0; i < pServices.size(); i++)
		{
			pair = (String[])pServices.elementAt(i);
			services.addElement(new String[] { pair[0], pair[1] }); // a copy of the working pair
			// Written as service;flag;name, the order readData expects.
			outputLine(obj, "service;" + pair[1] + ";" + pair[0]);
		}

		// A new connection is opened just for the write; result is true only if it opens and
		// writeFile returns 0.
		LxmpConnection con = new LxmpConnection();
		try
			{ result = con.openLxmpConnection(); }
		catch (Exception e)
			{}
		if (result)
		{
			int error = con.writeFile(obj,sFile);
			result = (error == 0);
		}
		con.closeLxmpConnection();
		con = null;
		obj = null;
		return result;
	}

	//------------------------------------------------------
	public void saveServiceData(Object options[][])
	//------------------------------------------------------
	{
		// options rows are matched to working services by position. A cell whose string form
		// equals "true" in any case sets the flag to "1"; anything else sets "0".
		for (int i=0; i < pServices.size(); i++)
		{
			String pair[] = (String[])pServices.elementAt(i);
			String old[]  = (String[])services.elementAt(i);
			String use = "0";
			if (options[i][1].toString().equalsIgnoreCase("true"))
				use = "1";
			pair[1] = use;
			pServices.setElementAt(pair,i);
		} 
	}

	//------------------------------------------------------
	public boolean serviceEnabled(String service)
	//------------------------------------------------------
	{
		String serv[];
		boolean result = false;
		// The first service with the given name decides; unknown names give false.
		if (!bDataRead)
			readData();
		for (int i=0; i < services.size(); i++)
		{
			serv = (String[])services.elementAt(i);
			if (!serv[0].equals(service))
				continue;
			if (serv[1].equals("1"))
				result = true;
			break;
		}
		return result;
	}

	//------------------------------------------------------
	public void setSelectedPartner(int inx)
	//------------------------------------------------------
	{
		// An index outside the working list clears the selection.
		if (inx < 0 || inx >= pPartners.size())
			inx = -1;
		pInx = inx; 
	}

//*****************************************************************************************************
}
