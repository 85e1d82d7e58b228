import java.net.MalformedURLException;
import java.net.URL;

/**
	    * This class holds the host name and IP address of a URL. 
	    *
	    */
public class URLInfo {

	private String protocol;
	private String ipAddress;
	private String hostName;
	private int port;
	private String filePath;
	private boolean isRemote;

	/**
	     * 
	     * @param protocol http or https
	     * @param ipAddress ip address
	     * @param hostName host name
	     * @param port port
	     * @param filePath path
	     * @param isRemote ip address has been retrieved
	     */
	public URLInfo(String protocol, String ipAddress, String hostName, int port, String filePath, boolean isRemote) {
		this.protocol = protocol;
		this.ipAddress = ipAddress;
		this.hostName = hostName;
		this.port = port;
		this.filePath = filePath;
		this.isRemote = isRemote;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Returns "host;ip", where a missing IP shows as "null".
	 */
	public String getHostAndIP() {
		return hostName + ";" + ipAddress;
	}

	public String getHostName() {
		return hostName;
	}

	/**
	     * Returns the URL based on the host name.
	     *
	     * @return URL
	     */
	public URL getHostNameUrl() throws JHLException {
		URL url = null;
		try {
			// A port of -1 makes the URL use the protocol's default port.
			url = new URL(protocol, hostName, port, filePath);
		} catch (MalformedURLException e) {
			throw new JHLException(e.getMessage());
		}
		return url;
	}

	/**
	 * Falls back to the host name when no IP address was retrieved.
	 */
	public String getIPAddress() {
		String ret = ipAddress;
		if (ipAddress == null)
			ret = hostName;
		return ret;
	}

	/**
	     * Returns the URL based on the IP address .
	     *
	     * @return URL
	     */
	public URL getIPUrl() throws JHLException {
		URL url = null;
		try {
			if (isRemote)
				url = new URL(protocol, ipAddress, port, filePath);
			else {
				// For the portal's own host the URL comes from LxPortal.makeURLstring, so protocol
				// and port here are not used.
				if (LxPortal.HOSTNAME.equals(hostName) || LxPortal.sHostName.equals(hostName)) {
					url = new URL(LxPortal.makeURLstring(filePath));
				} else {
					url = new URL(protocol, hostName, port, filePath);
				}
			}
		} catch (MalformedURLException e) {
			// Only the message of the malformed URL error is kept.
			throw new JHLException(e.getMessage());
		}
		return url;
	}

	public int getPort() {
		return port;
	}

	public boolean isRemote() {
		return isRemote;
	}

	public String toString() {
		// The port is printed as stored, so -1 appears literally.
		return protocol + "://" + hostName + ":" + port + filePath;
	}
}
