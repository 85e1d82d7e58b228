/**
 * A folder holding one connection profile and a connection type. The constructor maps the type to
 * a folder type code: SIMPLE to 4, SERVICE to 9, and any other value, MONITOR included, to 10.
 * setConnectionType changes only the stored type; the folder type chosen at construction stays.
 */
public class ConnectionFolder extends Folder {
    
    public static final int SIMPLE  = 0;
    public static final int SERVICE = 1;
    public static final int MONITOR = 2;
    
    protected Profile connectionProfile;
    protected int connectionType;
    
    // Constructor
    public ConnectionFolder (int connectionType) {
        this.connectionType = connectionType;
        int iHelp = 10;
        if (connectionType == SIMPLE) {
            iHelp = 4;
        } else if (connectionType == SERVICE) {
            iHelp = 9;
        }       
        setFolderType(iHelp);
    }
    
    // Public Methods Section
    
    public Profile getConnectionProfile() {
        return connectionProfile;
    }
    
    public int getConnectionType() {
        return connectionType;
    }
    
    public void setConnectionProfile(Profile connectionProfile) {
        this.connectionProfile = connectionProfile;
    }
    
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }
}
