import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Catalogue of the components installed on one server, read from
 * /ChannelsStore/components.txt on that server (HTTP GET through the
 * server's LxmpConnection). One component a line, fields separated by '|';
 * the last field takes the rest of the line; empty lines and lines
 * starting with '#' are skipped:
 *   web|name|url                          url absolute, or a path on the server
 *   demo|name|applet|W|H|p0|p1...         also free and subscribed: a scan
 *   service|name|serviceFile|maxCompanies|subDirectory|serviceType[|serviceType2]
 *   connservice|name|plan|applet|W|H|p0|p1...   a plan run on the connection it is added to
 *   data|serviceType|display|group=n;group=n
 * The data lines of one service type give the rows of getServiceData, the
 * first for the main server, the second for the others.
 */
public class ComponentList {
	public static final String FILENAME = "/ChannelsStore/components.txt";

	private Vector vWeb = new Vector();
	private Vector vChannels = new Vector();
	private Vector vServices = new Vector();
	private Vector vConnServices = new Vector();
	private Hashtable htData = new Hashtable();

	public ComponentList(LxmpConnection lxmp) {
		BufferedReader br = null;
		try {
			br = lxmp.getFile(FILENAME);
			if (br == null) {
				return;
			}
			String sLine;
			while ((sLine = br.readLine()) != null) {
				sLine = sLine.trim();
				if (sLine.length() <= 0 || sLine.startsWith("#")) {
					continue;
				}
				addComponent(sLine, lxmp);
			}
		} catch (IOException e) {
			LxmpUtils.ConsMesg("ComponentList: " + FILENAME + ": " + e.getMessage());
		} finally {
			lxmp.closeFile(br);
		}
	}

	private void addComponent(String sLine, LxmpConnection lxmp) {
		int iPos = sLine.indexOf('|');
		if (iPos <= 0) {
			return;
		}
		String sKind = sLine.substring(0, iPos).trim();
		if (sKind.equals("web")) {
			String[] sF = splitLine(sLine, 3);
			if (sF == null) return;
			String sUrl = sF[2];
			if (sUrl.indexOf("://") < 0) {
				sUrl = LxmpUtils.makeURLstring(lxmp.getIPAddress(), lxmp.getPort(), sUrl);
			}
			Web w = new Web(Web.APPLICATION, sF[1], null);
			w.setTargetType(LxFolder.TARGET_URL);
			w.setLinkURL(sUrl);
			setIcons(w, LxPortal.sIconLinkSmall, LxPortal.sIconLinkSmall, LxPortal.sIconLinkBig);
			vWeb.addElement(w);
		} else if (sKind.equals("demo") || sKind.equals("free") || sKind.equals("subscribed")) {
			String[] sF = splitLine(sLine, 4);
			if (sF == null) return;
			int iType = Channel.DEMO_CHANNEL;
			if (sKind.equals("free")) {
				iType = Channel.FREE_CHANNEL;
			} else if (sKind.equals("subscribed")) {
				iType = Channel.SUBSCRIBED_CHANNEL;
			}
			Channel c = new Channel(iType);
			c.setFolderType(3);
			setApplet(c, sF[1], sF[2], sF[3]);
			vChannels.addElement(c);
		} else if (sKind.equals("service")) {
			String[] sF = splitLine(sLine, 6);
			if (sF == null) return;
			int iMax;
			try {
				iMax = Integer.parseInt(sF[3]);
			} catch (NumberFormatException ne) {
				iMax = 0;
			}
			ServiceFolder sf = new ServiceFolder();
			sf.setLxFolderName(sF[1]);
			sf.setHolder(true);
			sf.setTargetType(LxFolder.TARGET_NONE);
			sf.setServiceDetails(sF[2], sF[5], iMax, sF[4]);
			setIcons(sf, LxPortal.sIconFldOpen, LxPortal.sIconFldClose, LxPortal.sIconFld);
			vServices.addElement(sf);
		} else if (sKind.equals("connservice")) {
			String[] sF = splitLine(sLine, 5);
			if (sF == null) return;
			ConnectionService cs = new ConnectionService(ConnectionFolder.SERVICE);
			cs.setPlanName(sF[2]);
			setApplet(cs, sF[1], sF[3], sF[4]);
			vConnServices.addElement(cs);
		} else if (sKind.equals("data")) {
			String[] sF = splitLine(sLine, 4);
			if (sF == null) return;
			Vector vRows = (Vector) htData.get(sF[1]);
			if (vRows == null) {
				vRows = new Vector();
				htData.put(sF[1], vRows);
			}
			vRows.addElement(new String[] {sF[2], sF[3]});
		}
	}

	private static String[] splitLine(String sLine, int iCount) {
		String[] sF = new String[iCount];
		int iPos = 0;
		for (int i = 0; i < iCount - 1; i++) {
			int iEnd = sLine.indexOf('|', iPos);
			if (iEnd < 0) {
				return null;
			}
			sF[i] = sLine.substring(iPos, iEnd).trim();
			iPos = iEnd + 1;
		}
		sF[iCount - 1] = sLine.substring(iPos).trim();
		return sF;
	}

	/** A scan or connection service: its name, the applet that opens it and the applet's parameters. */
	private static void setApplet(Folder f, String sName, String sApplet, String sParams) {
		f.setLxFolderName(sName);
		f.setTargetType(LxFolder.TARGET_APPLET);
		f.setTargetApplet(sApplet);
		f.setAppletParameters(sParams);
		setIcons(f, LxPortal.sIconScanSmall, LxPortal.sIconScanSmall, LxPortal.sIconScanBig);
	}

	private static void setIcons(Folder f, String sSmall, String sClose, String sBig) {
		f.setSmallIcon(sSmall);
		f.setIconClose(sClose);
		f.setBigIcon(sBig);
	}

	public Web[] getWebApplications() {
		Web[] w = new Web[vWeb.size()];
		vWeb.copyInto(w);
		return w;
	}

	public ServiceFolder[] getServiceFolders() {
		ServiceFolder[] sf = new ServiceFolder[vServices.size()];
		vServices.copyInto(sf);
		return sf;
	}

	public ConnectionService[] getConnectionServices() {
		ConnectionService[] cs = new ConnectionService[vConnServices.size()];
		vConnServices.copyInto(cs);
		return cs;
	}

	private Channel[] getChannels(int iType) {
		Channel[] c = new Channel[vChannels.size()];
		vChannels.copyInto(c);
		return new ChannelFilter(c).getChannelOfType(iType);
	}

	public Channel[] getDemoChannels() {
		return getChannels(Channel.DEMO_CHANNEL);
	}

	public Channel[] getFreeChannels() {
		return getChannels(Channel.FREE_CHANNEL);
	}

	public Channel[] getSubscribedChannels() {
		return getChannels(Channel.SUBSCRIBED_CHANNEL);
	}

	public String[][] getServiceData(String sType) {
		Vector vRows = (Vector) htData.get(sType);
		if (vRows == null) {
			return null;
		}
		String[][] sRows = new String[vRows.size()][];
		vRows.copyInto(sRows);
		return sRows;
	}
}
