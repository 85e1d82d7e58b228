/*
 * Holds a server's host name, IP address and port, plus a flag saying whether the server is
 * remote. The no-argument constructor describes the local LxPortal host and marks it local. The
 * three-argument constructor marks a server local only when its name matches LxPortal.HOSTNAME or
 * LxPortal.sHostName, ignoring case. When no name is given, it uses the IP address as the name.
 */
import java.io.Serializable;

public class ServerInfo implements Serializable {
    private String hostName;
    private int hostPort;
    private String ipAddress;
    private boolean isRemote = true;

    public ServerInfo() {
        this(LxPortal.HOSTNAME, LxPortal.IPADDRESS, LxPortal.HOSTPORT);
        isRemote = false;
    }

    public ServerInfo(String hostName, String ipAddress, int hostPort) {
        if (hostName != null) {
            this.hostName = hostName;
            if (this.hostName.equalsIgnoreCase(LxPortal.HOSTNAME) || this.hostName.equalsIgnoreCase(LxPortal.sHostName))
                isRemote = false;
        } else {
            this.hostName = ipAddress;
        }
        this.ipAddress = ipAddress;
        this.hostPort = hostPort;
    }

    /**
     * Uses ';' as the separator here, while getHostAndPort uses ':'.
     */
    public String getHostAndIP() {
        return hostName + ";" + ipAddress;
    }

    public String getHostAndPort() {
        return hostName + ":" + hostPort;
    }

    public String getHostName() {
        return hostName;
    }

    public int getHostPort() {
        return hostPort;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setHostName(String hName) {
        hostName = hName;
    }

    public void setHostPort(int hPort) {
        hostPort = hPort;
    }

    public void setIPAddress(String ipAddr) {
        ipAddress = ipAddr;
    }

    public void setRemote(boolean flag) {
        isRemote = flag;
    }
}
