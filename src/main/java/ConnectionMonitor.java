/**
 * A folder holding a monitor question with its component and group, and a tree-info mode from the
 * TREEINFO constants. Construction sets folder type 10, the code ConnectionFolder also gives to
 * types other than simple and service.
 */
public class ConnectionMonitor extends Folder {
    
    public static final int TREEINFO_DEFAULT = 0;
    public static final int TREEINFO_NORMAL  = 1;
    public static final int TREEINFO_HIDDEN  = 2;
    
    protected String question;
    protected String component;
    protected String group;
    protected String argument;
    /**
     * Starts at 0, which equals TREEINFO_DEFAULT.
     */
    private int treeinfo;
    
    // Constructor
    public ConnectionMonitor () {
        folderType = 10;
    }
    
    // Public Methods Section
    
    public String getMonitorQuestion() {
        return question;
    }

    public String getQuestionComponent() {
        return component;
    }

    public String getQuestionGroup() {
        return group;
    }
    
    public int getTreeInfo() {
        return treeinfo;
    }

    /**
     * Marks the folder with target type 1 and enables opening it.
     */
    public void presetParams(String questionArg) {
        setTargetType(1);
        setOpenEnabled(true);
    }
    
    public void setMonitorQuestion(String question) {
        this.question = question;
    }

    public void setQuestionComponent(String component) {
        this.component = component;
    }

    public void setQuestionGroup(String group) {
        this.group = group;
    }

    public void setTreeInfo(int treeinfo) {
        this.treeinfo = treeinfo;
    }
}
