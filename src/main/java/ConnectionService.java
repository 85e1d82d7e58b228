/**
 * A connection folder that also carries a plan name, which ConnectionFilter uses to collapse
 * wildcard matches.
 */
public class ConnectionService extends ConnectionFolder {
    
    private String planname;
    
    // Constructor
    public ConnectionService (int connectionType) {
        super ( connectionType );
    }
    
    // Public Methods Section
    
    public String getPlanName() {
        return planname;
    }

    public void setPlanName(String planname) {
        this.planname = planname;
    }

   
}
