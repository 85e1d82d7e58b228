/**
 * A Folder whose constructor sets its type to 14 and which carries service settings: a file, a
 * type, a company limit and a subdirectory. setServiceDetails clamps a negative limit to 0. It
 * trims the subdirectory, or uses "general" when the subdirectory is null or blank.
 */
public class ServiceFolder extends Folder {
    private int maxNumberOfCompanies;
    private String serviceFile;
    private String serviceType;
    private String subDirectory;

    public ServiceFolder() {
        super();
        setFolderType(14);
    }

    public int getMaxCompanies() {
        return (maxNumberOfCompanies);
    }

    public String getServiceFile() {
        return (serviceFile);
    }

    public String getServiceType() {
        return (serviceType);
    }

    public String getSubDirectory() {
        return (subDirectory);
    }

    public void setServiceDetails(String _sconf, String _stype, int _iMaxCo, String _sSubDir) {
        serviceFile = _sconf;
        serviceType = _stype;
        maxNumberOfCompanies = _iMaxCo;
        if (maxNumberOfCompanies < 0) maxNumberOfCompanies = 0;
        String sSubDir = "general";
        if (_sSubDir != null && _sSubDir.trim().length() > 0) sSubDir = _sSubDir.trim();
        subDirectory = sSubDir;
    }
}
